package com.mobile.androidapprecharge;

import androidx.appcompat.app.AppCompatActivity;

/** Opened from Signin's Register link; its title, the manifest's label, says which screen it is. */
public class Signup extends AppCompatActivity {
}
