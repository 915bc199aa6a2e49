/*
 * Offline PIN sign-in screen for the user named in the launching intent's "user" extra. The
 * sign-in handler compares the typed 4-digit PIN with the user row read through DatabaseHandler,
 * counts wrong tries in that row's pin_attempt column, and on a match opens MainActivity with a
 * destination picked from the "user_role" preference. The re-login and forgot/change-user buttons
 * clear the stored tokens and user in the "serviceplusapp" preferences, write logged_flag and
 * pin_attempt of 0, and return to UserLogin. A QR button starts a scanner for request code 5, and
 * onActivityResult shows the scanned text in a dialog. A connectivity receiver is registered in
 * onResume and unregistered in onStop.
 */
package com.org.ep.serviceplusapp.core;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.broadcastreceiver.ConnectivityReceiver;
import com.org.ep.serviceplusapp.dbhandler.DatabaseHandler;
import com.org.ep.serviceplusapp.model.UserModel;
import com.org.ep.serviceplusapp.updateapp.ServiceplusReceiver;
import com.org.ep.serviceplusapp.utils.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineLogin extends AppCompatActivity
{
	SharedPreferences sharedPreferences;
	Button signIn, reLogin;
	Button forgotChangeUser;
	CheckBox showPwd;
	EditText userNameTemp, password;
	/**
	 * Last error text written to the msg view, and also shown as a toast in most branches.
	 */
	String message = "";
	ProgressDialog progressDialog;
	/**
	 * Request codes that let onRequestPermissionsResult tell the three permission requests apart.
	 */
	private static final int PERMISSIONS_MULTIPLE_REQUEST = 200;
	private static final int PERMISSIONS_SINGLE_REQUEST = 600;
	private static final int PERMISSIONS_CAMERA_REQUEST = 700;
	/**
	 * User name from the intent extra; it is used for the label, the database lookup and the
	 * extras passed to MainActivity.
	 */
	String userNameDB;
	ServiceplusReceiver connectivityReceiver;
	TextView userTextView, msg;
	Button qrCodeScanningOffline;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		final DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		sharedPreferences = this.getSharedPreferences("serviceplusapp", Context.MODE_PRIVATE);
		connectivityReceiver = new ServiceplusReceiver();
		Bundle bundle = getIntent().getExtras();
		// Requires the launcher to supply extras; getExtras returns null when there are none, and
		// this line would then throw.
		userNameDB = bundle.getString("user");

		setContentView(R.layout.activity_offline_login);
		progressDialog = new ProgressDialog(OfflineLogin.this);
		userTextView = findViewById(R.id.mpin_user);
		userTextView.setText("Enter pin for user: "+userNameDB);
		password = findViewById(R.id.input_password);
		signIn = findViewById(R.id.ripple_layout_1);
		reLogin = findViewById(R.id.re_login_btn);
		forgotChangeUser = findViewById(R.id.forgot_change_user_btn);
		showPwd = findViewById(R.id.cbShowPwd);
		msg = findViewById(R.id.msg);
		qrCodeScanningOffline = findViewById(R.id.qr_code_scanning_offline);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Start state: only sign-in is usable; re-login appears once the PIN counter hits its
		// limit in this session.
		reLogin.setVisibility(View.GONE);
		signIn.setVisibility(View.VISIBLE);
		msg.setVisibility(View.GONE);

		showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					password.setTransformationMethod(
							PasswordTransformationMethod.getInstance()
					);
				} else {
					password.setTransformationMethod(
							HideReturnsTransformationMethod.getInstance());
				}
			}
		});

		reLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				progressDialog.show();
				// commit writes synchronously, so the cleared values are stored before UserLogin
				// starts.
				sharedPreferences.edit().putString("device_token", null).commit();
				sharedPreferences.edit().putString("user_token", null).commit();
				sharedPreferences.edit().putString("user", null).commit();
				Map<String, String> userdetails = new HashMap<String, String>();
				// The condition map is left empty, unlike the sign-in updates below, which key on
				// user_name.
				HashMap<String, String> conditionUser = new HashMap<>();
				userdetails.put("logged_flag", "0");
				userdetails.put("pin_attempt", "0");
				db.updateUser(userdetails, conditionUser);
				Intent intentRe = new Intent(OfflineLogin.this, UserLogin.class);
				startActivity(intentRe);
				finish();
				progressDialog.dismiss();
			}
		});

		forgotChangeUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				progressDialog.show();
				sharedPreferences.edit().putString("device_token", null).commit();
				sharedPreferences.edit().putString("user_token", null).commit();
				sharedPreferences.edit().putString("user", null).commit();
				Map<String, String> userdetails = new HashMap<String, String>();
				HashMap<String, String> conditionUser = new HashMap<>();
				userdetails.put("logged_flag", "0");
				userdetails.put("pin_attempt", "0");
				db.updateUser(userdetails, conditionUser);
				// Differs from re-login only by deleting image entries and by starting UserLogin
				// with FLAG_ACTIVITY_CLEAR_TOP.
				db.deleteImageEntry();
				Intent intentRe = new Intent(OfflineLogin.this, UserLogin.class);
				intentRe.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentRe);
				finish();
				progressDialog.dismiss();
			}
		});

		qrCodeScanningOffline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					// On API 23+ without camera permission this click only asks for it; the
					// scanner does not start, so the user must tap again after granting.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Utility.checkCameraPermission(getApplicationContext()) == false) {
						checkQRCameraPermission();
					} else {
						Intent intent = new Intent(OfflineLogin.this, ScanActivityss.class);
						// Request code 5 is the one onActivityResult checks before showing the QR
						// dialog.
						startActivityForResult(intent, 5);
					}
			}
		});




		signIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				progressDialog.show();
				// If only the user name is blank, the dialog closes and no message is shown.
				if (userNameDB.trim().equals("") || password.getText().toString().trim().equals(""))
				{
					if (password.getText().toString().trim().equals(""))
					{
						password.setError("Please enter 4 digit PIN");
						Utility.toastMessage(getApplicationContext(), "Please enter 4 digit PIN", Color.RED, 15);
					}
					progressDialog.dismiss();
				}
				else
				{
					try
					{
						// Length is checked on the untrimmed text, so "12a4" passes here and then
						// fails in parseInt, landing in the NumberFormatException branch.
						if (password.getText().toString().length() == 4)
						{
							// Number of earlier wrong tries after which a correct PIN is still
							// accepted.
							int resendAttempt = Integer.parseInt("3");
							int pinDB;
							// Parsing to int drops leading zeros, e.g. "0123" becomes 123, and the
							// match is numeric against the stored int PIN.
							int pin_enterd = Integer.parseInt(password.getText().toString().trim());
							//check the existing user in db
							DatabaseHandler dbHandler = new DatabaseHandler(getApplicationContext());
							dbHandler.getRoleId(userNameDB.trim());

							Map<String, String> mapUser = new HashMap<String, String>();
							// Value is wrapped in single quotes, as with every user_name condition
							// in this class.
							mapUser.put("user_name", "'" + userNameDB + "'");

							List<UserModel> listUser = dbHandler.getUser(mapUser);

							if (listUser != null && listUser.size() > 0)
							{
								// Only the first matching row is used.
								UserModel user = listUser.get(0);
								int attempt = user.getPinAttempt();
								pinDB = user.getPin();

								Map<String, String> userdetails = new HashMap<String, String>();
								Map<String, String> userCondition = new HashMap<String, String>();
								// a PIN of 0 means no PIN has been generated yet
								if (pinDB != 0)
								{
									// Trace from pin_attempt 0: wrong PINs store 1, 2, 3, then 4;
									// a correct PIN still works at 3 but not at 4, since the
									// stored count is then above 3.
									if (pin_enterd == pinDB && attempt <= resendAttempt)
									{
										//get user role from shared_pref
										String userRoles = sharedPreferences.getString("user_role", "");

										// Substring test on the saved role string; CTZN or DEO is
										// checked first, so a value holding both CTZN and WFP goes
										// to applyforservice.
										if (userRoles.contains("CTZN") || userRoles.contains("DEO"))
										{
											Intent intent = new Intent(OfflineLogin.this, MainActivity.class);
											intent.putExtra("destination", "applyforservice");
											intent.putExtra("user", userNameDB.toString());
											intent.putExtra("pass", password.getText().toString());
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											List<UserModel> serviceMasterList = dbHandler.getServiceDetail(new HashMap<>());
											// Preference value is the fallback; a service master
											// row, if any, overwrites it, and selected_state is
											// only added in that case.
											intent.putExtra("default_state",sharedPreferences.getString("default_state", ""));

											if (serviceMasterList != null && serviceMasterList.size() > 0)
											{
												UserModel serviceMaster = serviceMasterList.get(0);
												intent.putExtra("default_state", serviceMaster.getDefaultState());
												intent.putExtra("selected_state", Utility.isNotEmpty(serviceMaster.getSelectedState()) ? serviceMaster.getSelectedState() : null);
											}
											userCondition.put("user_name", "'" + user.getUserName() + "'");
											// A successful login resets the counter so the next
											// session starts with full tries.
											userdetails.put("pin_attempt", "0");
											dbHandler.updateUser(userdetails, userCondition);
											startActivity(intent);
											finish();
											progressDialog.dismiss();

										}
										else if (userRoles.contains("WFP"))
										{
											Intent intent = new Intent(OfflineLogin.this, MainActivity.class);
											// Connectivity is read at tap time: online goes to
											// inbox, offline to pulledapplication.
											if (ConnectivityReceiver.isConnected())
											{
												intent.putExtra("destination", "inbox");
											}
											else
											{
												intent.putExtra("destination", "pulledapplication");
											}
											userCondition.put("user_name", "'" + user.getUserName() + "'");
											userdetails.put("pin_attempt", "0");
											dbHandler.updateUser(userdetails, userCondition);
											intent.putExtra("user", userNameDB.toString());
											intent.putExtra("pass", password.getText().toString());
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											finish();
											progressDialog.dismiss();
										}
									}
									else
									{
										// Computed before the increment, e.g. attempt 1 shows 2
										// left and stores 2.
										int remainAttempts = resendAttempt - attempt;
										// Reached once a lockout of 4 has been stored, for example
										// when the screen is reopened; any 4-digit entry then
										// leads back to UserLogin.
										if (attempt > resendAttempt)
										{
											Intent intent = new Intent(OfflineLogin.this, UserLogin.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											finish();
										}
										else if (attempt == resendAttempt)
										{
											// Hide sign-in so only re-login remains, and clear
											// logged_flag along with storing the count of 4.
											reLogin.setVisibility(View.VISIBLE);
											signIn.setVisibility(View.GONE);
											attempt++;
											userCondition.clear();
											userdetails.clear();
											userCondition.put("user_name", "'" + user.getUserName() + "'");
											userdetails.put("logged_flag", "0");
											userdetails.put("pin_attempt", String.valueOf(attempt));
											dbHandler.updateUser(userdetails, userCondition);
											message = getString(R.string.incorrect_pin_attempt_off);
											msg.setText(message);
											msg.setVisibility(View.VISIBLE);
											Utility.toastMessage(getApplicationContext(), message, Color.RED, 15);

										}
										else
										{
											attempt++;
											userCondition.clear();
											userdetails.clear();
											userCondition.put("user_name", "'" + user.getUserName() + "'");
											userdetails.put("pin_attempt", String.valueOf(attempt));
											dbHandler.updateUser(userdetails, userCondition);
											message = getString(R.string.incorrect_pin_attempt_on);
											// The leftAttempt string in the message text is
											// replaced with the remaining count.
											message = message.replace(getString(R.string.leftAttempt), String.valueOf(remainAttempts));
											msg.setText(message);
											msg.setVisibility(View.VISIBLE);
											Utility.toastMessage(getApplicationContext(), message, Color.RED, 15);
										}
										progressDialog.dismiss();
									}
								}
								else
								{
									// Stored PIN 0 means none was set; a typed "0000" also parses
									// to 0 but never reaches the comparison.
									message = getString(R.string.pin_not_generated);
									msg.setText(message);
									msg.setVisibility(View.VISIBLE);
									Utility.toastMessage(getApplicationContext(), message, Color.RED, 15);
									progressDialog.dismiss();
								}
							}
							else
							{
								message = "User not found";
								msg.setText(message);
								msg.setVisibility(View.VISIBLE);
								Utility.toastMessage(getApplicationContext(), message, Color.RED, 15);
								progressDialog.dismiss();
							}
						}
						else
						{
							message = "PIN should be 4 digit number.";
							msg.setText(message);
							msg.setVisibility(View.VISIBLE);
							progressDialog.dismiss();
						}
					}
					catch (NumberFormatException n)
					{
						message = "Please enter 4 digit PIN";
						msg.setText(message);
						msg.setVisibility(View.VISIBLE);
						Utility.toastMessage(getApplicationContext(), message, Color.RED, 15);
						progressDialog.dismiss();
					}
					catch (Exception e)
					{
						message = "Unable to Login, try later.";
						msg.setText(message);
						msg.setVisibility(View.VISIBLE);
						Utility.toastMessage(getApplicationContext(), message, Color.RED, 15);
						progressDialog.dismiss();
					}
				}
			}
		});
	}


	@RequiresApi(api = Build.VERSION_CODES.M)
	private void checkPermission()
	{
		// Asks for phone state, storage and camera in one dialog under the multiple-request code.
		requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
				PERMISSIONS_MULTIPLE_REQUEST);
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	private void checkDevicePermission()
	{
		// Asks only for phone state.
		requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSIONS_SINGLE_REQUEST);
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	private void checkQRCameraPermission()
	{
		// Asks only for camera; used by the QR button.
		requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_CAMERA_REQUEST);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		switch (requestCode)
		{
			case PERMISSIONS_MULTIPLE_REQUEST:
				if (grantResults.length > 0)
				{
					// Grant results follow request order: here index 0 is phone state, 1 storage,
					// 2 camera.
					boolean readPhoneStateAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
					boolean writeExternalAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
					boolean cameraAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
				}
				break;
			case PERMISSIONS_SINGLE_REQUEST:
				if (grantResults.length > 0)
				{
					boolean readPhoneStateAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
				}
				break;
			case PERMISSIONS_CAMERA_REQUEST:
				if (grantResults.length > 0)
				{
					boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
				}
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back opens the home screen, finishes this screen and ends the whole process instead of
		// returning to any earlier screen.
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(startMain);
		finish();
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onResume()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Paired with the unregister in onStop.
		registerReceiver(connectivityReceiver, filter);
		super.onResume();
	}

	@Override
	protected void onStop()
	{
		try
		{
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which the empty catch absorbs.
			unregisterReceiver(connectivityReceiver);
		}
		catch (Exception e)
		{
		}
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful scan from the QR button is handled; the "QRCode" extra becomes the
		// dialog text and "success" its title.
		if (requestCode == 5 && resultCode == RESULT_OK) {
			data.getStringExtra("result");
			String success = data.getStringExtra("success");
			String msg = data.getStringExtra("QRCode");
			qrCOdeDialog(msg, success);

		}
	}

	public void qrCOdeDialog(String message, String success) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(success);
		builder.setCancelable(false);

		final String sendInfo = message;
		// fromHtml turns markup into plain text; appending "" makes a null message into the text
		// "null".
		String parsUrl = Html.fromHtml(sendInfo + "").toString();
		String[] urlSplit = parsUrl.split("http");

		LinearLayout llparent = new LinearLayout(this);
		llparent.setOrientation(LinearLayout.VERTICAL);
		final TextView qrCodeTextMsg = new TextView(this);
		qrCodeTextMsg.setText(urlSplit[0].toString());
		qrCodeTextMsg.setTextSize(16);
		qrCodeTextMsg.setPadding(10, 10, 10, 10);
		llparent.addView(qrCodeTextMsg);

		final TextView qrCodeUrlText = new TextView(this);
		qrCodeUrlText.setText(urlSplit.length > 1 ? urlSplit[1].toString().replaceFirst("^s?://", "") : "");
		qrCodeUrlText.setTextSize(16);
		qrCodeUrlText.setPadding(10, 10, 10, 10);

		llparent.addView(qrCodeUrlText);

		Linkify.addLinks(qrCodeUrlText, Linkify.WEB_URLS);
		qrCodeUrlText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.d("URL******", qrCodeUrlText.getText().toString());

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + qrCodeUrlText.getText().toString()));
				startActivity(intent);
			}
		});


		builder.setView(llparent);

		builder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// The full converted text is shared, not just the split parts.
				String fromHtml = Html.fromHtml(sendInfo + "").toString();
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, fromHtml);
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
				startActivity(Intent.createChooser(shareIntent, "Share..."));
			}
		});
		builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog dialog = builder.create();

		dialog.show();
		// Dialog buttons exist only after show(), so the icons are set afterwards.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_share_black, 0, 0, 0);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_close_black, 0, 0, 0);
	}

}
