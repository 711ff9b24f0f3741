package com.mobile.androidapprecharge;

import androidx.appcompat.app.AppCompatActivity;

/** Opened from the Terms of Use and Privacy Policy links and the drawer; its title, the manifest's label, says which screen it is. */
public class ActivityTermAndPrivacy extends AppCompatActivity {
}
