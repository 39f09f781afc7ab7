/*
 * Gives RxJava's CompositeDisposable a second name inside this package.
 */
package com.galmevio.shifu.data.net.rxjava

typealias RxCompositeDisposable = io.reactivex.disposables.CompositeDisposable
