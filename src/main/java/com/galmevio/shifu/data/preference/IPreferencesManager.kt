/*
 * User and account values kept between launches; the last three are read-only through this
 * interface.
 */
package com.galmevio.shifu.data.preference

interface IPreferencesManager {
    var userId: Int
    var userIdIiko: String
    var userNumber: String
    val bonusUser: String
    val discountPercent: Double
    val menuTypeId: Int
}
