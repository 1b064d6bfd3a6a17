/*
 * Lists the driver's pending scheduled bookings and lets the driver reject one after confirming in
 * a dialog. onResume calls Get_Pending_appts each time the screen comes to the front; it posts the
 * session token and device id and rebuilds the list adapter from the parsed reply. Tapping a row's
 * cancel action passes its booking id to ConformDialog, whose "yes" sends
 * RespondToScheduleAppointment with the rejected status. On success that request fetches the list
 * again, so the list shows the server's state after each rejection. The shared progress dialog is
 * shown before each request and dismissed in every callback path.
 */
package com.app.taxicaredriver;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.adapter.RVAScheduledBooking;
import com.app.pojo.PendingApptsPojo;
import com.app.utility.AppConstants;
import com.app.utility.MyAlertDialogs;
import com.app.utility.OkHttp3Connection;
import com.app.utility.SessionManager;
import com.app.utility.Utility;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduledBooking extends AppCompatActivity {
	private RecyclerView rv_scheduled_bookings;
	private ProgressDialog mDialog;
	private SessionManager sessionManager;
	/**
	 * Replaced with a new adapter on each successful fetch.
	 */
	private RVAScheduledBooking rvaScheduledBooking;
	/**
	 * Created once and reused for every confirmation; its content is set again on each call to
	 * ConformDialog.
	 */
	private Dialog ConformBookingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConformBookingDialog = new Dialog(this);
		// requestWindowFeature must run before the dialog's setContentView, which happens later in
		// ConformDialog, so it is done once here.
		ConformBookingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_scheduled_booking);
		sessionManager = new SessionManager(this);
		initLayout();
	}

	/**
	 * Fetching in onResume covers the first load, since onResume follows onCreate, and refreshes
	 * the list whenever the user returns to this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Get_Pending_appts();
	}

	private void initLayout() {
		// The progress dialog is created here, in onCreate, so it exists before onResume uses it.
		mDialog =  Utility.GetProcessDialog(this);
		Typeface lato_Regular = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");
		TextView tv_header = findViewById(R.id.tv_header);
		tv_header.setTypeface(lato_Regular);
		LinearLayout llBackBtn = findViewById(R.id.ll_back_btn);
		llBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				finish();
			}
		});
	}

	/**
	 * Requests the pending appointments only when a network is available; otherwise it shows a
	 * no-network alert and the list is left as it is.
	 */
	private void Get_Pending_appts() {
		if(Utility.isNetworkAvailable(this)){
			mDialog.setCancelable(false);
			mDialog.setMessage(getResources().getString(R.string.processing));
			mDialog.show();
			JSONObject jsonObj = new JSONObject();
			try{
				jsonObj.put("ent_sess_token",sessionManager.getSessionToken());
				jsonObj.put("ent_dev_id", sessionManager.getDeviceId());
				Utility.printLog("get_pending_appts requestBody prepared");
				String requestUrl = "https://services.rides-app.example/services.php/getPendingAppts";
				OkHttp3Connection.doOkHttp3Connection(requestUrl, OkHttp3Connection.Request_type.POST, jsonObj, new OkHttp3Connection.OkHttp3RequestCallback() {
					@Override
					public void onSuccess(String result) {
						Utility.printLog("get_pending_appts"+result);
						// The dialog is dismissed before parsing, so it closes even when the reply
						// is empty.
						if(mDialog != null){
							mDialog.dismiss();
							mDialog.cancel();
						}
						// A null or empty reply leaves the current list unchanged.
						if(result!=null && !"".equals(result)){
							try {
								Gson gson = new Gson();
								final PendingApptsPojo pendingApptsPojo = gson.fromJson(result,PendingApptsPojo.class);
								// The adapter's CancelSelect callback passes the chosen booking id
								// to ConformDialog.
								rvaScheduledBooking = new RVAScheduledBooking(pendingApptsPojo.getAppointments(), ScheduledBooking.this, new RVAScheduledBooking.CancelSelect() {
									@Override
									public void onselected(String bid) {
										ConformDialog(bid);
									}
								});
								LinearLayoutManager llm = new LinearLayoutManager(ScheduledBooking.this);
								llm.setOrientation(LinearLayoutManager.VERTICAL);
								// Each successful fetch gives the RecyclerView a new vertical
								// layout manager and the new adapter.
								rv_scheduled_bookings =  findViewById(R.id.rv_scheduled_bookings);
								rv_scheduled_bookings.setLayoutManager(llm);
								rv_scheduled_bookings.setAdapter(rvaScheduledBooking);
							}
							catch (Exception e){

							}
						}
					}

					@Override
					public void onError(String error) {
						if(mDialog != null){
							mDialog.dismiss();
							mDialog.cancel();
						}
						try {
							Toast.makeText(ScheduledBooking.this, error, Toast.LENGTH_SHORT).show();
							Utility.printLog("get_pending_appts onError JSON DATA Error" + error);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}catch (JSONException exp) {
				Utility.printLog("get_pending_appts onError JSON DATA JSONException" + exp);
				if(mDialog != null){
					mDialog.dismiss();
					mDialog.cancel();
				}
			}
		}else{
			MyAlertDialogs myAlertDialogs = new MyAlertDialogs();
			myAlertDialogs.adNotificationAlert(ScheduledBooking.this, getString(R.string.ok), getString(R.string.no_network), false);
		}
	}

	/**
	 * Sets the dialog's layout again on each call, so the lookups below find that call's fresh
	 * views. Touches outside are ignored, and an empty ColorDrawable gives a transparent window
	 * background.
	 */
	public void ConformDialog(final String bid){
		ConformBookingDialog.setContentView(R.layout.conform_bookingdialog);
		ConformBookingDialog.setCanceledOnTouchOutside(false);
		ConformBookingDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
		ConformBookingDialog.show();
		TextView tv_bid = ConformBookingDialog.findViewById(R.id.tv_bid);
		// The label is followed by a space and the id; for id "1234" it shows the text_Bid string,
		// a space, then 1234.
		tv_bid.setText(getResources().getString(R.string.text_Bid)+" "+bid);
		TextView tv_yes = ConformBookingDialog.findViewById(R.id.tv_yes);
		TextView tv_no = ConformBookingDialog.findViewById(R.id.tv_no);
		tv_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request starts before the dialog closes; "no" only closes it.
				RespondToScheduleAppointment(bid);
				ConformBookingDialog.dismiss();
			}
		});
		tv_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConformBookingDialog.dismiss();
			}
		});
	}
	/**
	 * Sends the rejection for one booking, with its id, the rejected status constant and
	 * ent_fromHistory set to 1. On success the reply body is only logged, and the list is fetched
	 * again, which shows the dialog once more.
	 */
	private void RespondToScheduleAppointment(String bid) {
		if(Utility.isNetworkAvailable(this)){
			mDialog.setCancelable(false);
			mDialog.setMessage(getResources().getString(R.string.processing));
			mDialog.show();
			JSONObject jsonObj = new JSONObject();
			try{
				jsonObj.put("ent_sess_token",sessionManager.getSessionToken());
				jsonObj.put("ent_dev_id", sessionManager.getDeviceId());
				jsonObj.put("ent_booking_id", bid);
				jsonObj.put("ent_response",AppConstants.getAptStatus_Rejected.value);
				jsonObj.put("ent_fromHistory", 1);
				Utility.printLog("RespondToScheduleAppointment requestBody prepared");
				String requestUrl = "https://services.rides-app.example/services.php/respondToScheduleAppointment";
				OkHttp3Connection.doOkHttp3Connection(requestUrl, OkHttp3Connection.Request_type.POST, jsonObj, new OkHttp3Connection.OkHttp3RequestCallback() {
					@Override
					public void onSuccess(String result) {
						Utility.printLog("RespondToScheduleAppointment"+result);
						if(mDialog != null){
							mDialog.dismiss();
							mDialog.cancel();
						}
						Get_Pending_appts(); //call function again
					}

					@Override
					public void onError(String error) {
						if(mDialog != null){
							mDialog.dismiss();
							mDialog.cancel();
						}
						try {
							Toast.makeText(ScheduledBooking.this, error, Toast.LENGTH_SHORT).show();
							Utility.printLog("get_pending_appts onError JSON DATA Error" + error);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}catch (JSONException exp) {
				Utility.printLog("get_pending_appts onError JSON DATA JSONException" + exp);
				if(mDialog != null){
					mDialog.dismiss();
					mDialog.cancel();
				}
			}
		}else{
			// Without a network no rejection is sent and the list stays as it is.
			MyAlertDialogs myAlertDialogs = new MyAlertDialogs();
			myAlertDialogs.adNotificationAlert(ScheduledBooking.this, getString(R.string.ok), getString(R.string.no_network), false);
		}
	}

}
