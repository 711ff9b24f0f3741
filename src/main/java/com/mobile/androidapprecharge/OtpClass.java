package com.mobile.androidapprecharge;

import androidx.appcompat.app.AppCompatActivity;

/** Opened from Signin, when the server asks for an OTP; its title, the manifest's label, says which screen it is. */
public class OtpClass extends AppCompatActivity {
}
