// Stand-in for rxjava2-math's OperatorSum, which no registry here serves; RxJava's reduce does the work.
package com.github.kongpf8848.rx.math.operators

import io.reactivex.Observable

object OperatorSum {
    @JvmStatic
    fun sumIntegers(source: Observable<Int>): Observable<Int> = source.reduce(0) { sum, value -> sum + value }.toObservable()
}
