package com.galmevio.shifu.view.activity.impl

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.galmevio.shifu.R
import com.galmevio.shifu.data.preference.IPreferencesManager
import com.galmevio.shifu.di.KodeinX
import com.github.salomonbrys.kodein.instance
import kotlinx.android.synthetic.main.activity_login.*

/**
 * Sign-in stand-in: no sign-in service can be had here, so the typed phone number becomes the
 * signed-in user for every backend the app checks (userNumber, userIdIiko and userId).
 */
class LogInActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        btnLogIn.setOnClickListener {
            val number = phone.text.toString().trim()
            if (number.isEmpty()) {
                Toast.makeText(this, R.string.enter_phone, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val preferencesManager: IPreferencesManager = KodeinX.kodein.instance()
            preferencesManager.userNumber = number
            preferencesManager.userIdIiko = number
            preferencesManager.userId = number.hashCode() and Int.MAX_VALUE or 1
            finish()
        }
    }
}
