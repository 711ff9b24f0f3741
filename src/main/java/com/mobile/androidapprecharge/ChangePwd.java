package com.mobile.androidapprecharge;

import androidx.appcompat.app.AppCompatActivity;

/** Opened from the drawer; its title, the manifest's label, says which screen it is. */
public class ChangePwd extends AppCompatActivity {
}
