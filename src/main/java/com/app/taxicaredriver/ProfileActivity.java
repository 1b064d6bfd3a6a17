/*
 * Shows the signed-in driver's profile and vehicle details, fetched from the server once when the
 * screen is created. onCreate builds the views, then creates the session manager and progress
 * dialog before calling getProfileDetails, because that method uses both straight away.
 * getProfileDetails posts the session token, device id and current GMT time, and hands the raw
 * reply to getProfileDetailsHandler. That handler parses the reply with Gson, fills the text views
 * and loads the round profile picture. The shared progress dialog is shown before the request and
 * dismissed in the network error callback and in every branch of the handler.
 */
package com.app.taxicaredriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.pojo.ProfileData;
import com.app.pojo.ProfileDetailsData;
import com.app.utility.CircleTransformation;
import com.app.utility.MyAlertDialogs;
import com.app.utility.OkHttp3Connection;
import com.app.utility.SessionManager;
import com.app.utility.Utility;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends Activity {
	/**
	 * Progress dialog shared by the request and its callbacks; it stays non-cancelable while
	 * shown.
	 */
	private ProgressDialog mDialog;
	private SessionManager sessionMgr; 
	private ImageView ivProfilePic;
	private String imageUrl="";
	/**
	 * Value views, kept as fields because getProfileDetailsHandler writes into them after the
	 * reply arrives.
	 */
	private TextView tv_fname,tv_lname,tv_email,tv_moble_number,tv_vehicle_make,tv_lic_plate_no,tv_insurance_no, tv_seat_cap, tv_vehicle_type;
	/**
	 * Insurance row, whose visibility is set from the insurance number in the reply.
	 */
	private LinearLayout ll_insurance;


	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_screen);
		// Replaces the default entry animation with a fade.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		// getActionBar() can return null when the theme has no action bar. The resulting exception
		// is caught and printed so that the screen still opens.
		try {
			getActionBar().hide();
		}
		catch(Exception e){
			e.printStackTrace();
		}

		// initLayout runs first so that every view field is set before any reply can reach the
		// handler.
		initLayout();
		sessionMgr = new SessionManager(this); 
		mDialog = Utility.GetProcessDialog(this);
		getProfileDetails();

	}

	/**
	 * Loads three typefaces from assets: one for the header, one for the value views and one for
	 * the label views. Label views stay local because they are only styled here and never written
	 * again.
	 */
	private void initLayout() {
		Typeface lato_Regular = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
		Typeface clanProMedium = Typeface.createFromAsset(getAssets(), "fonts/CLANPRO-MEDIUM.OTF");
		Typeface clanProNews = Typeface.createFromAsset(getAssets(), "fonts/ClanPro-News_0.otf");
		TextView tv_header = findViewById(R.id.tv_header);
		tv_header.setTypeface(lato_Regular);
		ivProfilePic = findViewById(R.id.iv_profile_pic);
		tv_fname = findViewById(R.id.tv_fname);
		tv_fname.setTypeface(clanProNews);
		tv_lname = findViewById(R.id.tv_lname);
		tv_lname.setTypeface(clanProNews);
		tv_email = findViewById(R.id.tv_email);
		tv_email.setTypeface(clanProNews);
		tv_moble_number = findViewById(R.id.tv_moble_number);
		tv_moble_number.setTypeface(clanProNews);
		tv_vehicle_make = findViewById(R.id.tv_vehicle_make);
		tv_vehicle_make.setTypeface(clanProNews);
		tv_lic_plate_no = findViewById(R.id.tv_lic_plate_no);
		tv_lic_plate_no.setTypeface(clanProNews);
		tv_insurance_no = findViewById(R.id.tv_insurance_no);
		tv_insurance_no.setTypeface(clanProNews);
		tv_seat_cap = findViewById(R.id.tv_seat_cap);
		tv_seat_cap.setTypeface(clanProNews);
		tv_vehicle_type = findViewById(R.id.tv_vehicle_type);
		tv_vehicle_type.setTypeface(clanProNews);

		TextView tv_fname_txt = findViewById(R.id.tv_fname_txt);
		tv_fname_txt.setTypeface(clanProMedium);
		TextView tv_lname_txt = findViewById(R.id.tv_lname_txt);
		tv_lname_txt.setTypeface(clanProMedium);
		TextView tv_email_txt = findViewById(R.id.tv_email_txt);
		tv_email_txt.setTypeface(clanProMedium);
		TextView tv_moble_number_txt = findViewById(R.id.tv_moble_number_txt);
		tv_moble_number_txt.setTypeface(clanProMedium);
		TextView tv_vehicle_make_txt = findViewById(R.id.tv_vehicle_make_txt);
		tv_vehicle_make_txt.setTypeface(clanProMedium);
		TextView tv_vehicle_type_txt = findViewById(R.id.tv_vehicle_type_txt);
		tv_vehicle_type_txt.setTypeface(clanProMedium);
		TextView tv_set_cap_txt = findViewById(R.id.tv_set_cap_txt);
		tv_set_cap_txt.setTypeface(clanProMedium);
		TextView tv_lic_plate_no_txt = findViewById(R.id.tv_lic_plate_no_txt);
		tv_lic_plate_no_txt.setTypeface(clanProMedium);
		TextView tv_insurance_no_txt = findViewById(R.id.tv_insurance_no_txt);
		tv_insurance_no_txt.setTypeface(clanProMedium);

		LinearLayout llBackBtn = findViewById(R.id.ll_back_btn);
		// The back button sets a slide-out animation, then closes the screen.
		llBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				finish();
			}
		});
		ll_insurance = findViewById(R.id.ll_insurance);

	}

	/**
	 * Sends the profile request only when a network is available. Otherwise it shows a no-network
	 * alert and nothing is requested, so the dialog is never shown.
	 */
	private void getProfileDetails(){

		if(Utility.isNetworkAvailable(this)) {

			// The dialog is made non-cancelable so the user cannot dismiss it while the request is
			// outstanding.
			mDialog.setCancelable(false);
			mDialog.setMessage(getResources().getString(R.string.processing));
			mDialog.show();
			JSONObject jsonObj = new JSONObject();

			try {

				// The body carries the session token, the device id and the current GMT time.
				jsonObj.put("ent_sess_token",sessionMgr.getSessionToken());
				jsonObj.put("ent_dev_id", sessionMgr.getDeviceId());
				jsonObj.put("ent_date_time", Utility.getCurrentGmtTime());

				Utility.printLog("ProfileFrag getProfileDetails requestBody prepared");

				String requestUrl = "https://services.rides-app.example/services.php/getMasterProfile";
				// onSuccess leaves dismissing the dialog to getProfileDetailsHandler. onError
				// dismisses it here and shows the error text in a toast.
				OkHttp3Connection.doOkHttp3Connection(requestUrl, OkHttp3Connection.Request_type.POST, jsonObj, new OkHttp3Connection.OkHttp3RequestCallback() {
					@Override
					public void onSuccess(String result) {

						Utility.printLog("ProfileFrag getProfileDetails onSuccess JSON DATA" + result);
						getProfileDetailsHandler(result);
					}

					@Override
					public void onError(String error) {
						if(mDialog !=null){
							mDialog.dismiss();
							mDialog.cancel();
						}
						// The toast and log are wrapped so that any failure is printed instead of
						// escaping the callback.
						try{
							Toast.makeText(ProfileActivity.this,error,Toast.LENGTH_SHORT).show();
							Utility.printLog("ProfileFrag getProfileDetails onError JSON DATA Error"+error);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

			} catch (JSONException exp) {
				Utility.printLog("ProfileFrag getProfileDetails onError JSON DATA JSONException"+exp);
			}
		}
		else{
			MyAlertDialogs myAlertDialogs = new MyAlertDialogs();
			myAlertDialogs.adNotificationAlert(ProfileActivity.this, getString(R.string.ok), getString(R.string.no_network), false);
		}

	}
	/**
	 * A null or empty reply only dismisses the dialog and logs. A parsed reply is treated as
	 * success only when errFlag is 0 and errNum is 21. For errFlag 1, the number and message go to
	 * Utility.apiErrorResponseHandler. Any other pair, for example flag 0 with number 5, shows
	 * errMsg in a toast.
	 */
	private void getProfileDetailsHandler(String rcvdJsonResponse){
		if(rcvdJsonResponse != null&&!"".equals(rcvdJsonResponse)) {
			try{
				Gson gson = new Gson();
				ProfileData profileDetailResponse = gson.fromJson(rcvdJsonResponse, ProfileData.class);
				int errFlag =profileDetailResponse.getErrFlag();
				int errNum = profileDetailResponse.getErrNum();
				String errMsg  = profileDetailResponse.getErrMsg();
				if( errFlag == 0 && errNum == 21){
					ProfileDetailsData profileDetailsData = profileDetailResponse.getData();
					// Each view receives the matching field of the data object from the reply.
					tv_fname.setText(profileDetailsData.getfName());
					tv_lname.setText(profileDetailsData.getlName());
					tv_email.setText(profileDetailsData.getEmail());
					tv_moble_number.setText(profileDetailsData.getMobile());
					tv_vehicle_make.setText(profileDetailsData.getVehMake());
					tv_lic_plate_no.setText(profileDetailsData.getLicPlateNum());
					tv_insurance_no.setText(profileDetailsData.getVehicleInsuranceNum());
					tv_vehicle_type.setText(profileDetailsData.getVehicleType());
					tv_seat_cap.setText(profileDetailsData.getSeatCapacity());
					// Picasso crops the picture to a circle at 150×150 and shows the default image
					// while loading. Any exception while building the request is printed, and the
					// rest of this branch still runs.
					try {
						String myUrl = profileDetailsData.getpPic();
						Picasso.with(this)
								.load(myUrl)
								.transform(new CircleTransformation())
								.resize(150, 150)
								.placeholder(R.drawable.my_profile_default_image)
								.into(ivProfilePic);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The dialog is dismissed only after the views are filled, so the user never
					// sees a half-filled screen without it.
					if(mDialog != null){
						mDialog.dismiss();
						mDialog.cancel();
					}
					// The row is hidden only for an exactly empty number. A null number still
					// shows it, because "".equals(null) is false.
					if(!"".equals(profileDetailsData.getVehicleInsuranceNum())){
						ll_insurance.setVisibility(View.VISIBLE);
					}
					else{
						ll_insurance.setVisibility(View.GONE);
					}


				}
				else if(errFlag == 1){
					if(mDialog != null){
						mDialog.dismiss();
						mDialog.cancel();
					}
					Utility.apiErrorResponseHandler(this, errNum, errMsg);
				}
				else{
					if(mDialog != null){
						mDialog.dismiss();
						mDialog.cancel();
					}
					Toast.makeText(ProfileActivity.this, errMsg, Toast.LENGTH_SHORT).show();
				}
			}
			catch(Exception e){
				if(mDialog != null){
					mDialog.dismiss();
					mDialog.cancel();
				}
				Utility.printLog("ProfileFrag getProfileDetailsHandler exception : " + e);
			}
		}
		else{
			if(mDialog != null){
				mDialog.dismiss();
				mDialog.cancel();
			}
			Utility.printLog("ProfileFrag getProfileDetailsHandler rcvdJsonResponse == null or empty");
		}
	}
}
