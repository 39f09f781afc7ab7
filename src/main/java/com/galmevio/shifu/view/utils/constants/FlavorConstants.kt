/*
 * Subclasses Constants, overriding only its default app language, with "ro".
 */
package com.galmevio.shifu.view.utils.constants

class FlavorConstants : Constants() {
    override val defaultAppLanguage = "ro"
}
