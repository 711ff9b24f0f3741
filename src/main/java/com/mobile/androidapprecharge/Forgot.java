package com.mobile.androidapprecharge;

import androidx.appcompat.app.AppCompatActivity;

/** Opened from Signin's Forgot link; its title, the manifest's label, says which screen it is. */
public class Forgot extends AppCompatActivity {
}
