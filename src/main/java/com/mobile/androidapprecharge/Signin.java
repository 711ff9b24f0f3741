/*
 * Runs the login screen: it checks the two input fields, fetches a push token, then sends the
 * credentials as query parameters to the server's login page from a worker thread. The reply text
 * lands in responseData, and message 0 on responseHandler parses it as XML and reads the first
 * data element. A Success status either hands the raw reply and credentials to OtpClass when
 * askotp is yes, or stores the account fields in the MyPrefs preferences and opens Dashboard; any
 * other status shows the server message in a dialog. Separately, onCreate and onResume ask the
 * Play update service for an update and start the update flow when one applies.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.etopappnewrcup1.app.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Signin extends AppCompatActivity {
    /**
     * Created in checkForUpdate, which onCreate calls before onResume runs, so
     * resumeInProgressUpdate finds it already set.
     */
    private AppUpdateManager appUpdateManager;



    Button loginButton;
    TextView registerText;
    TextView forgotText;
    TextView forgotPinText;

    EditText usernameInput;
    ImageView passwordToggle;
    EditText passwordInput;
    CheckBox rememberCheckBox;
    SharedPreferences prefs;

    ViewFlipper headerFlipper;
    ViewFlipper formFlipper;
    /**
     * Static, so the last fetched token outlives a single instance of this screen. It is set on
     * the main thread before the worker thread reads it, and it is later passed to Dashboard as
     * the token extra.
     */
    static String fcmToken="";



    /**
     * Paired by index with the phrase "Terms of Use" in onCreate's call to linkifyText, while
     * privacySpan is paired with "Privacy Policy"; both open the same screen.
     */
    ClickableSpan termsSpan = new ClickableSpan() {
        @Override
        public void onClick(View textView) {
            startActivity(new Intent(Signin.this, ActivityTermAndPrivacy.class));
        }
    };

    ClickableSpan privacySpan = new ClickableSpan() {
        @Override
        public void onClick(View textView) {
            startActivity(new Intent(Signin.this, ActivityTermAndPrivacy.class));
        }
    };

    /**
     * Makes each phrase in clickableValue tappable inside wholeValue by attaching the span at the
     * same index of clickableSpans. clickableSpans must be at least as long as clickableValue, and
     * each phrase must occur in wholeValue.
     */
    public void linkifyText(String wholeValue, TextView textView, String[] clickableValue, ClickableSpan[] clickableSpans) {
        SpannableString ss = new SpannableString(wholeValue);
        for (int i = 0; i < clickableValue.length; i++) {
            ClickableSpan clickableSpan = clickableSpans[i];
            String textToClick = clickableValue[i];

            // Only the first occurrence is linked, and a missing phrase gives -1, which setSpan
            // rejects with an exception. Example: in "Agree to Terms of Use" the phrase starts at
            // 9, so the span covers 9 up to 21.
            int startIndexOfLink = wholeValue.indexOf(textToClick);
            ss.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + textToClick.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The transparent highlight hides the selection color on tap, and LinkMovementMethod is
        // what routes taps to the spans' onClick; without it the text shows but the phrases do not
        // respond.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ss, TextView.BufferType.SPANNABLE);
    }
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
		overridePendingTransition(R.anim.right_move, R.anim.move_left);

        setTitle("Login" + " - " + getString(R.string.app_name));

        // This is the same preferences file that the success branch of responseHandler writes the
        // account fields into.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        usernameInput = (EditText) findViewById(R.id.etUsername);
        passwordInput = (EditText) findViewById(R.id.etPassword);

        // Starts the asynchronous update check and creates appUpdateManager, which onResume needs
        // next.
        checkForUpdate();


        passwordToggle = (ImageView) findViewById(R.id.imgPassword);
        // The tag records which icon is showing, and the toggle listener reads it to pick the next
        // state; the screen starts with the password hidden.
        passwordToggle.setTag(R.drawable.ic_hide_password);

        headerFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        TextView tvtandc = findViewById(R.id.tvtandc);

        linkifyText(getString(R.string.terms_and_policy_login), tvtandc, new String[]{"Terms of Use", "Privacy Policy"}, new ClickableSpan[]{termsSpan, privacySpan});

        formFlipper = (ViewFlipper) findViewById(R.id.view_flipper1);
        rememberCheckBox = (CheckBox) findViewById(R.id.chkRemember);
        forgotText = (TextView) findViewById(R.id.tvForgot);
        forgotPinText = (TextView) findViewById(R.id.tvForgotPin);
        registerText = (TextView) findViewById(R.id.tvRegister);

        forgotText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open forgot page
                startActivity(new Intent(getApplicationContext(), Forgot.class));
            }
        });

        forgotPinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open forgot pin page
                startActivity(new Intent(getApplicationContext(), ForgotPIN.class));
            }
        });

        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open signup page
                startActivity(new Intent(getApplicationContext(), Signup.class));
            }
        });

        loginButton = (Button) findViewById(R.id.bttnLogin);

        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the resource ID as a boxed Integer, so both sides are turned into
                // strings before comparing.
                if (String.valueOf(passwordToggle.getTag()).equals(String.valueOf(R.drawable.ic_hide_password))) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordToggle.setImageResource(R.drawable.ic_show_password);
                    passwordToggle.setTag(R.drawable.ic_show_password);
                    passwordInput.setSelection(passwordInput.length());
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordToggle.setTag(R.drawable.ic_hide_password);
                    passwordToggle.setImageResource(R.drawable.ic_hide_password);
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation stops at the first empty field, so only one error marker is set per
                // tap and no request is sent.
                if (usernameInput.getText().toString().equals("")) {
                    usernameInput.setError("Please enter mobile");
                } else if (passwordInput.getText().toString().equals("")) {
                    passwordInput.setError("Please enter password");
                } else {
                    // A push token is fetched before every attempt because the login request
                    // carries it. Play services task listeners added without an executor run on
                    // the main thread, so the loader can be shown here.
                    FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
						public void onComplete(Task<InstanceIdResult> task) {
                            // On failure the attempt ends before the loader is shown, so there is
                            // nothing to dismiss.
                            if (!task.isSuccessful()) {
                                Log.w("Login", "getInstanceId failed", task.getException());
                                showMessageDialog("Could not get the push token, please try again");
                                return;
                            }
                            fcmToken = task.getResult().getToken();
                            loader = LoadingDialog.getInstance();
                            loader.show(Signin.this, getString(R.string.app_name), false);
                            // The request is started off the main thread; the loader stays up
                            // until responseHandler case 0 or the onError callback dismisses it.
                            Thread t = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // User name and password are URL-encoded as UTF-8, while
                                        // the token and the device ANDROID_ID are appended as they
                                        // are. Example: a password of a&b is sent as a%26b, so it
                                        // cannot split into an extra parameter.
                                        fetchResponse(ApiConfig.getBaseUrl(getApplicationContext()) + "login.aspx?UserName=" + URLEncoder.encode(usernameInput.getText().toString(), "UTF-8") + "&Password=" + URLEncoder.encode(passwordInput.getText().toString(), "UTF-8") + "&update=true&token=" + fcmToken + "&SerialNo=" + Settings.Secure.getString(getApplicationContext().getContentResolver(),
                                                Settings.Secure.ANDROID_ID) + "&SerialNoUpdate=false");
                                    } catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            t.start();
                        }
                    });
                }
            }
        });

        // Each flipper advances once with its own slide animations, so both open on their second
        // child.
        headerFlipper.setInAnimation(this, R.anim.move);
        headerFlipper.setOutAnimation(this, R.anim.move1);
        headerFlipper.showNext();

        formFlipper.setInAnimation(this, R.anim.in_from_right);
        formFlipper.setOutAnimation(this, R.anim.out_to_left);
        formFlipper.showNext();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so an update flow that was left in progress is brought back to the
        // front.
        resumeInProgressUpdate();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  // 530 is the request code that startUpdateFlow passes. Any result other than OK shows a
	  // toast and runs the check again, which can relaunch the flow while the update is still
	  // available.
	  if (requestCode == 530 && resultCode != RESULT_OK) {
		Toast.makeText(this, "Update flow failed!", Toast.LENGTH_SHORT).show();
		checkForUpdate();
	  }
	}

    /**
     * Each call makes a fresh manager and replaces the one in the field, then asks for update info
     * asynchronously. The flow only starts when an update is available and type 1 is allowed.
     */
    private void checkForUpdate() {
        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(this);

        // Returns a task that checks for an update.
        com.google.android.play.core.tasks.Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        InstallStateUpdatedListener installStateUpdatedListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState installState) {
                installState.installStatus();
            }
        };

        // Starts an immediate update when one is available and allowed.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(1)) {
                startUpdateFlow(appUpdateInfo);
            }
        });
    }

    /**
     * Launches the update UI with this activity as host, so its result comes back to
     * onActivityResult under request code 530. A failure to send the intent is only printed.
     */
    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, this, 530);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the manager from checkForUpdate and restarts the flow only for an update already in
     * progress, not for a newly available one.
     */
    private void resumeInProgressUpdate() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                startUpdateFlow(appUpdateInfo);
            }
        });
    }

    /**
     * Hands the URL to HttpRequestTask and routes both outcomes back. onError dismisses the loader
     * and shows a dialog on the UI thread, while onResponse stores the text and signals
     * responseHandler. If creating or starting the task throws, the exception message takes the
     * place of the reply, and the handler then tries to parse it as XML and shows the error in a
     * dialog when that fails.
     */
    private void fetchResponse(String myurl) {
        try {
           // Only the part before the query is printed, since the query carries the password.
           System.out.println("url:....." + myurl.split("\\?")[0]);
            new HttpRequestTask(this, myurl, new ResponseCallback() {
                @Override
                public void onError() {
                    runOnUiThread(() -> {
                        loader.dismiss();
                        showMessageDialog("Could not reach the server, please try again");
                    });
                }

                @Override
                public void onResponse(String response) {
                    // The text is stored before the message is sent, so the handler sees it when
                    // it runs.
                    responseData = response;
                    responseHandler.sendEmptyMessage(0);
                }
            }).execute();
        } catch (Exception ex) {
            responseData = ex.getMessage();
            responseHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Returns the text of the first child of the first element named xmlTag anywhere under parent,
     * or an empty string when that element has no children. Example: for <status>Success</status>
     * it returns Success, and for <news/> it returns an empty string. If no such element exists,
     * item(0) is null and the call throws, which the handler's catch turns into a dialog.
     */
    static private String getXmlValue(String xmlTag, Element parent) {
        String value = "";
        NodeList xmlList = parent.getElementsByTagName(xmlTag)
                .item(0).getChildNodes();
        Node firstChild = xmlList.item(0);
        if (firstChild != null) {
            value = xmlList.item(0).getNodeValue();
        }

        return value;
    }

    /**
     * Builds a one-button dialog from the my_dialog layout. The content view is passed only for
     * layout parameters, since attachToRoot is false, and OK dismisses the dialog.
     */
    private void showMessageDialog(String messagetxt) {
        ViewGroup viewGroup = findViewById(android.R.id.content);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Holds the last server reply or exception message. fetchResponse writes it, and
     * responseHandler reads it.
     */
    String responseData = "";
    ProgressDialog progressDialog;
    LoadingDialog loader;
    /**
     * Built while the activity is constructed on the main thread, so the no-argument constructor
     * binds it to the main looper. That lets case 0 touch views and start activities.
     */
    Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The loader closes first, whatever the reply turns out to contain.
                    loader.dismiss();

                    try {

                        System.out.println("Outputis:....." + responseData);
                        DocumentBuilderFactory factory = DocumentBuilderFactory
                                .newInstance();
                        try {
                            // Rejects documents with a DOCTYPE where the parser supports it.
                            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException ignored) {
                        }
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        // getBytes uses the platform default charset, which is UTF-8 on Android,
                        // and the parser reads from those bytes.
                        InputSource inputSource = new InputSource(
                                new ByteArrayInputStream(responseData.getBytes()));
                        Document doc = builder.parse(inputSource);
                        doc.getDocumentElement().normalize();
                        NodeList dataNodes = doc.getElementsByTagName("data");
                        // When the reply has no data element, nothing more happens after the
                        // loader closes: no dialog appears and there is no navigation.
                        if (dataNodes.getLength() > 0) {
                            Element dataElement = (Element) dataNodes.item(0);
                            String strstatus = getXmlValue("status",
                                    dataElement);
                            String strmessage = getXmlValue("message",
                                    dataElement);

                            // The match is exact and case-sensitive, so any other status,
                            // including an empty one, shows the server message.
                            if (strstatus.equals("Success")) {
                                String strask = getXmlValue("askotp",
                                        dataElement);
                                // When askotp is yes, the login finishes on the OTP screen. The
                                // full reply, the remember choice and both credentials travel as
                                // extras, and nothing is saved to preferences in this branch.
                                if (strask.equals("yes")) {
                                    Intent in = new Intent(Signin.this,
                                            OtpClass.class);
                                    in.putExtra("responseMobile", responseData);
                                    if (rememberCheckBox.isChecked())
                                        in.putExtra("Remember", "On");
                                    else
                                        in.putExtra("Remember", "Off");
                                    in.putExtra("Username", usernameInput.getText()
                                            .toString());
                                    in.putExtra("Password", passwordInput.getText()
                                            .toString());
                                    Toast.makeText(Signin.this, strmessage, Toast.LENGTH_SHORT).show();
                                    startActivity(in);
                                    // Removes the login screen from the back stack once the OTP
                                    // screen is launched.
                                    finish();
                                } else {

                                    String strbalance = getXmlValue("balance",
                                            dataElement);

                                    String strbalance2 = getXmlValue("balance2",
                                            dataElement);
                                    String strusertype = getXmlValue("usertype",
                                            dataElement);
                                    String email = getXmlValue("email",
                                            dataElement);
                                    String strname = getXmlValue("name",
                                            dataElement);
                                    String fail = getXmlValue("f",
                                            dataElement);
                                    String success = getXmlValue("s",
                                            dataElement);
                                    String pending = getXmlValue("p",
                                            dataElement);
                                    String refund = getXmlValue("r",
                                            dataElement);
                                    String color = getXmlValue("color",
                                            dataElement);
                                    String news = getXmlValue("news",
                                            dataElement);
                                    String whatsapp = getXmlValue("whatsapp",
                                            dataElement);
                                    // The images key stores the entire raw reply, not the value of
                                    // a single tag.
                                    String images = responseData;
                                    // All fields go through one editor, and commit writes them
                                    // synchronously before the code moves on.
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("fail", fail);
                                    editor.putString("success", success);
                                    editor.putString("pending", pending);
                                    editor.putString("refund", refund);
                                    editor.putString("color", color);
                                    editor.putString("news", news);
                                    editor.putString("images", images);
                                    editor.putString("whatsapp", whatsapp);
                                    editor.putString("Username", usernameInput.getText()
                                            .toString());
                                    editor.putString("Password", passwordInput.getText()
                                            .toString());

                                    // Remember is stored as On or Off, the same strings the OTP
                                    // branch passes as an extra.
                                    if (rememberCheckBox.isChecked())
                                        editor.putString("Remember", "On");
                                    else
                                        editor.putString("Remember", "Off");

                                    editor.putString("Balance", strbalance);
                                    editor.putString("Balance2", strbalance2);
                                    editor.putString("Name", strname);

                                    editor.putString("Email", email);

                                    editor.putString("Usertype", strusertype);
                                    editor.commit();




                                    // Subscribes to a topic named after the package. The result
                                    // only produces a toast and does not hold up the move to
                                    // Dashboard.
                                    FirebaseMessaging.getInstance().subscribeToTopic(getApplication().getPackageName())
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(Task<Void> task) {
                                                    String msg = "Announcement subscribed successfully";

                                                    if (!task.isSuccessful()) {
                                                        msg = "Announcement subscription failed";
                                                    }

                                                    Toast.makeText(Signin.this, msg, Toast.LENGTH_SHORT).show();
                                                }
                                            });

                                    Toast.makeText(Signin.this, strmessage, Toast.LENGTH_LONG).show();
                                    // Calling finish before startActivity still lets Dashboard
                                    // open, because finishing is carried out after this handler
                                    // returns.
                                    finish();
                                    Intent intent = new Intent(Signin.this, Dashboard.class);
                                    // Dashboard receives the counts, the color and the news as
                                    // extras as well as in preferences, plus the push token.
                                    intent.putExtra("fail", fail);
                                    intent.putExtra("success", success);
                                    intent.putExtra("pending", pending);
                                    intent.putExtra("refund", refund);
                                    intent.putExtra("color", color);
                                    intent.putExtra("news", news);
                                    intent.putExtra("token", fcmToken);
                                    startActivity(intent);
                                }
                            } else {
                                showMessageDialog(strmessage);
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors, missing tags and exceptions from either success branch all
                        // end up here, and the exception message is shown in a dialog.
                        e.printStackTrace();
                        showMessageDialog(e.getMessage());
                    }
                    break;

                case 1:
                    progressDialog.dismiss();
                    break;

                case 2:
                    progressDialog.dismiss();
                    WebView wv = new WebView(Signin.this);
                    wv.loadData(responseData, "text/html", "utf-8");
                    AlertDialog alertDialog2 = new AlertDialog.Builder(Signin.this).create();
                    alertDialog2.setTitle(R.string.app_name);
                    alertDialog2.setView(wv);
                    alertDialog2.setIcon(R.drawable.ic_menu_gallery);
                    alertDialog2.setButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog2.show();
                    break;

                case 3:
                    progressDialog.dismiss();
                    break;
            }
        }
    };
}
