/*
 * Lets a signed-in user change their PIN. Three text fields, each with a show/hide toggle, are
 * checked locally first. A background thread then builds a request URL from the stored credentials
 * and the entered PINs and hands it to HttpRequestTask. A reply is stored in responseData and
 * message 0 goes to the main-thread handler, which dismisses the loading dialog, parses the XML
 * and shows its message through showMessage. Network failures come back through onError and are
 * reported on the UI thread directly.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.etopappnewrcup1.app.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ChangePIN extends AppCompatActivity {
	EditText oldPinField,newPinField,confirmPinField;
	Button changeButton;
	ImageView oldPinToggle,newPinToggle,confirmPinToggle;
	ProgressDialog progressDialog;
	SharedPreferences prefs;
	/**
	 * Holds the last raw server reply, or an exception message from runRequest. It is written
	 * before message 0 is sent, because handleMessage reads it from here rather than from the
	 * message.
	 */
	String responseData="";
	/**
	 * Assigned on every valid tap, just before the request starts. It is dismissed by
	 * handleMessage case 0 or by onError.
	 */
	LoadingDialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pin);
		overridePendingTransition(R.anim.right_move, R.anim.move_left);
		this.setTitle("Change PIN");
		oldPinField=(EditText)findViewById(R.id.etOldPwd);
		newPinField=(EditText)findViewById(R.id.etNewPwd);
		confirmPinField=(EditText)findViewById(R.id.etConPwd);
		changeButton=(Button)findViewById(R.id.bttnAdd);
		oldPinToggle = findViewById(R.id.imgPassword);
		newPinToggle = findViewById(R.id.imgPassword2);
		confirmPinToggle = findViewById(R.id.imgPassword3);
		// The tag records which drawable the toggle currently shows. Starting every toggle at the
		// hide icon means the first tap reveals the text.
		oldPinToggle.setTag(R.drawable.ic_hide_password);
		newPinToggle.setTag(R.drawable.ic_hide_password);
		confirmPinToggle.setTag(R.drawable.ic_hide_password);
		prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		oldPinToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getTag returns a boxed Integer, so both sides are compared as strings. A tag
				// equal to the hide id switches the field to visible; any other tag hides it
				// again.
				if(String.valueOf(oldPinToggle.getTag()).equals(String.valueOf(R.drawable.ic_hide_password))){
					oldPinField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); // show password
					oldPinToggle.setImageResource(R.drawable.ic_show_password);
					oldPinToggle.setTag(R.drawable.ic_show_password);
					// Places the cursor after the last character once the text is revealed.
					oldPinField.setSelection(oldPinField.length());
				} else{
					oldPinField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); // hide password
					oldPinToggle.setTag(R.drawable.ic_hide_password);
					oldPinToggle.setImageResource(R.drawable.ic_hide_password);
				}
			}
		});
		newPinToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(String.valueOf(newPinToggle.getTag()).equals(String.valueOf(R.drawable.ic_hide_password))){
					newPinField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); // show password
					newPinToggle.setImageResource(R.drawable.ic_show_password);
					newPinToggle.setTag(R.drawable.ic_show_password);
					newPinField.setSelection(newPinField.length());
				} else{
					newPinField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); // hide password
					newPinToggle.setTag(R.drawable.ic_hide_password);
					newPinToggle.setImageResource(R.drawable.ic_hide_password);
				}
			}
		});
		confirmPinToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(String.valueOf(confirmPinToggle.getTag()).equals(String.valueOf(R.drawable.ic_hide_password))){
					confirmPinField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); // show password
					confirmPinToggle.setImageResource(R.drawable.ic_show_password);
					confirmPinToggle.setTag(R.drawable.ic_show_password);
					confirmPinField.setSelection(confirmPinField.length());
				} else{
					confirmPinField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); // hide password
					confirmPinToggle.setTag(R.drawable.ic_hide_password);
					confirmPinToggle.setImageResource(R.drawable.ic_hide_password);
				}
			}
		});
		changeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The checks run top to bottom. The first empty field gets an inline error and the
				// click ends there, so no request is sent.
				if(oldPinField.getText().toString().equals("")){
					oldPinField.setError("Please enter old PIN");
					return;
				}
				if(newPinField.getText().toString().equals("")){
					newPinField.setError("Please enter new PIN");
					return;
				}
				if(confirmPinField.getText().toString().equals("")){
					confirmPinField.setError("Please enter confirm PIN");
					return;
				}
				// Runs only once all three fields are non-empty. A mismatch is shown as a dialog
				// rather than as a field error.
				if(!newPinField.getText().toString().equals(confirmPinField.getText().toString())){
					showMessage("New PIN and confirm PIN not same");
					return;
				}
				// Shown before the thread starts, so every later path that ends the request needs
				// to dismiss it.
				loadingDialog= LoadingDialog.getInstance();
				loadingDialog.show(ChangePIN.this, getString(R.string.app_name),false);
				// Network work stays off the main thread, and runRequest is entered from this
				// worker thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try{
							// Stored Username and Password come from MyPrefs. Each value is
							// URL-encoded as UTF-8 so that characters such as & or + inside a PIN
							// cannot split the query string.
							String request=ApiConfig.getBaseUrl(getApplicationContext())+"ChangePIN.aspx?UserName="+ URLEncoder.encode(prefs.getString("Username", null),"UTF-8")+"&Password="+ URLEncoder.encode(prefs.getString("Password", null),"UTF-8")+"&circlecode=12&OldPassword="+URLEncoder.encode(oldPinField.getText().toString(),"UTF-8")+"&NewPassword="+URLEncoder.encode(newPinField.getText().toString(),"UTF-8");
							runRequest(request);

						}catch (Exception ex){
							ex.printStackTrace();
						}

					}
				}).start();


			}
		});
	}
	private void runRequest(String myurl){
		try{

			// onResponse does not touch any views itself. It posts message 0 so that parsing and
			// dialogs happen on the handler's thread.
			HttpRequestTask httpRequestTask= new HttpRequestTask(this, myurl, new ResponseCallback() {
				@Override
				public void onResponse(String result) {
					responseData=result;
					handler.sendEmptyMessage(0);
				}

				@Override
				public void onError() {
					// The error path switches to the UI thread itself before dismissing the
					// loading dialog and showing the message.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							showMessage("Could not reach the server, please try again");
						}
					});
				}
			});
			httpRequestTask.execute();

		}catch(Exception ex){
			// If creating or starting the task throws, the exception text goes down the same
			// handler path. There, text that is not XML makes the parser throw, and that parse
			// error is what gets shown.
			responseData=ex.getMessage();
			handler.sendEmptyMessage(0);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					loadingDialog.dismiss();
					try {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder.parse(new InputSource(new ByteArrayInputStream(responseData.getBytes())));
						document.getDocumentElement().normalize();
						// Only the first data element is read. With none present, the loading
						// dialog is dismissed and nothing is shown.
						NodeList dataNodes = document.getElementsByTagName("data");
						if(dataNodes.getLength()>0){
							Element element = (Element) dataNodes.item(0);
							String strstatus = getChildText("status", element);
							String strmessage = getChildText("message", element);
							// The status must match "Success" exactly, including case. On success
							// the three fields are cleared, so another change needs fresh input;
							// both branches show the server's message.
							if(strstatus.equals("Success")){
								oldPinField.setText("");
								newPinField.setText("");
								confirmPinField.setText("");
								showMessage(strmessage);
							}else{
								showMessage(strmessage);
							}
						}
					} catch (Exception ex) {
						// Malformed XML and missing status or message tags land here, and the
						// exception's own message is displayed.
						showMessage(ex.getMessage());
					}
					break;
				case 1:
					progressDialog.dismiss();
					break;
				case 2:
					progressDialog.dismiss();
					// Case 2 renders responseData as HTML inside a WebView, placed in an alert
					// with a single OK button.
					WebView webview = new WebView(ChangePIN.this);
					webview.loadData(responseData, "text/html", "utf-8");
					AlertDialog dialog = new AlertDialog.Builder(ChangePIN.this)
							.create();
					dialog.setTitle(R.string.app_name);
					dialog.setView(webview);
					dialog.setIcon(R.drawable.ic_menu_gallery);
					dialog.setButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					dialog.show();
					break;
				case 3:
					progressDialog.dismiss();
					break;
				default:break;
			}
		}
	};
	/*
		-Show Message-
	 */
	private void showMessage(String messagetxt){
		// The content root is passed only so the inflated layout gets proper layout params. With
		// attachToRoot false, the dialog owns the view.
		ViewGroup viewGroup = findViewById(android.R.id.content);
		View dialogView = LayoutInflater.from(ChangePIN.this).inflate(R.layout.my_dialog, viewGroup, false);
		TextView tvDialogText=dialogView.findViewById(R.id.tvDialogText);
		tvDialogText.setText(messagetxt);
		Button buttonOk = dialogView.findViewById(R.id.buttonOk);
		AlertDialog.Builder builder = new AlertDialog.Builder(ChangePIN.this);
		builder.setView(dialogView);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		// The listener closes over this particular alertDialog, so OK dismisses only the dialog it
		// belongs to.
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

	}
	/**
	 * Returns the value of the first child node of the first matching descendant. For example, a
	 * status element containing Success gives "Success", while an empty message element gives "".
	 * If the tag is absent, item(0) returns null and the call throws, which handleMessage catches.
	 */
	private static String getChildText(String tag, Element element) {
		NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String value = "";
        if (node != null) {
        	value = nodes.item(0).getNodeValue();
        }
        return value;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu, so the action bar gets no option items.
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// The up arrow enabled in onCreate simply ends this screen.
			case android.R.id.home:
				finish();
				return true;
			default:break;
		}
		return super.onOptionsItemSelected(item);
	}
}
