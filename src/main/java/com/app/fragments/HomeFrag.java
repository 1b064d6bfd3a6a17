/*
 * Drives the driver home screen: a map with the car marker, on-duty and off-duty toggles, a manual
 * trip start flow and the last-trip details. Each resume registers a broadcast receiver and asks
 * the server for the driver's appointment status. That reply either opens the trip or invoice
 * screen, or sets the duty layout and starts or stops the location and foreground services to
 * match. Location readings arrive through updateLocation, are saved in the session and move the
 * marker on the map that initMap loads asynchronously. Dialogs, the progress dialog, the Gson
 * instance and the date formats are built once in onCreate and shared by every network callback.
 */
package com.app.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.pojo.AppointmentDetailData;
import com.app.pojo.AppointmentStatusPojo;
import com.app.taxicaredriver.ArrivedActivity;
import com.app.taxicaredriver.InvoiceActivity1;
import com.app.taxicaredriver.R;
import com.app.utility.AppConstants;
import com.app.utility.ApplicationController;
import com.app.utility.ForegroundService;
import com.app.utility.LocationService;
import com.app.utility.LocationUtil;
import com.app.utility.MyAlertDialogs;
import com.app.utility.MyPubnub;
import com.app.utility.OkHttp3Connection;
import com.app.utility.OkHttp3Connection.OkHttp3RequestCallback;
import com.app.utility.OkHttp3Connection.Request_type;
import com.app.utility.PicassoMarker;
import com.app.utility.PopupActivity;
import com.app.utility.SessionManager;
import com.app.utility.Utility;
import com.app.utility.VariableConstants;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the LocationUtil listener so the LocationUtil built in onCreate can hand location
 * readings to updateLocation and errors to location_Error.
 */
public class HomeFrag extends Fragment implements LocationUtil.GetLocationListener {
    /**
     * Kept across onCreateView calls so a previously inflated view can be detached from its old
     * parent before the next one replaces it.
     */
    private View view;
    private SessionManager sessionManager;
    private ProgressDialog mDialog;
    private IntentFilter filter;
    /**
     * mandatoryFieldPopup comes from mandatoryUpdate; ConformBookingDialog is shared by the
     * manual-trip confirmation and the later-booking message, with its content view swapped each
     * time; SelectNumPassDialog asks for the passenger count.
     */
    private Dialog mandatoryFieldPopup, ConformBookingDialog, SelectNumPassDialog;
    private BroadcastReceiver receiver;
    private TextView tvTripsToday, tvEarningsToday, tvWallet, tvLastTripPrice, tvLastTripTime, tvLastTripCarType, tv_manually_start_trip;
    private Gson gson;

    /**
     * simpleDateFormat renders times for display and sdfStandard parses server timestamps, so a
     * timestamp whose time part is 14:05:00 shows as 2:05 PM.
     */
    private SimpleDateFormat simpleDateFormat, sdfStandard;
    private MyAlertDialogs myAlertDialogs;
    private LinearLayout on_lay, off_lay;
    private MediaPlayer mediaPlayer;
    private MyPubnub myPubnub;
    /**
     * Scratch array written by updateLocation: index 0 holds the latitude and index 1 the
     * longitude.
     */
    private double[] latLng = new double[2];
    private PicassoMarker marker;
    private LocationUtil locationUtilObj;
    /**
     * The previous and current readings used by animateCarMarker for the bearing and the start
     * point of the slide.
     */
    private Location mPreviousLoc, mCurrentLoc;

    private GoogleMap googleMapHomeFrag;
    /**
     * isDeniedRTPs starts true and turns false in onRunTimePermissionGranted; showRationaleRTPs
     * decides whether a denial leads to asking again or to the settings dialog.
     */
    private boolean isDeniedRTPs = true, showRationaleRTPs = false;
    /**
     * Matched in onRequestPermissionsResult; results for any other request code are passed on to
     * the superclass.
     */
    private final int REQUEST_CODE_PERMISSION_MULTIPLE = 123;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both dialogs drop their title bar here because requestWindowFeature must run before
        // setContentView, which only happens later in ConformDialog, SelectNumPassDialog and
        // LaterBookingMSG.
        ConformBookingDialog = new Dialog(getContext());
        SelectNumPassDialog = new Dialog(getContext());
        ConformBookingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        SelectNumPassDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sessionManager = new SessionManager(getActivity());
        mDialog = Utility.GetProcessDialog(getActivity());
        myPubnub = MyPubnub.getInstance(getActivity());
        gson = new Gson();
        // Passing this registers the fragment as the listener, so location readings come back
        // through updateLocation.
        locationUtilObj = new LocationUtil(getActivity(), this);
        simpleDateFormat = new SimpleDateFormat("h:mm a", Locale.US);
        sdfStandard = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        myAlertDialogs = new MyAlertDialogs();
        // Created once, played in onResume when a passenger cancellation is pending, and released
        // in onDestroy.
        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.beep_beep);
        // Built in advance but not shown; appointmentStatusHandler shows it only when the
        // installed version is older than the server's.
        mandatoryFieldPopup = mandatoryUpdate(getActivity());

        // The receiver is registered with this filter in onResume and unregistered in onPause, so
        // broadcasts only reach it while the fragment is resumed.
        filter = new IntentFilter();
        filter.addAction("com.towtray.driver.push");
        filter.addAction("com.driver.push");
        filter.addAction("com.embed.anddroidpushntificationdemo11.push");
        filter.addAction("com.app.driverapp.internetStatus");
        filter.addAction("com.app.labaih.intent.action.PUBNUB_MESSAGE");
        // Dispatches on the "action" extra. Values that match no branch are ignored.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // getExtras returns null when the intent has no extras; the getString call
                    // then throws, and the catch below only prints it.
                    Bundle bucket = intent.getExtras();
                    String action = bucket.getString("action");
                    // Both of these action values trigger a fresh server status request instead of
                    // showing a message.
                    if ("7".equals(action) || "51".equals(action)) {
                        getMasterAppointmentStatus();
                    } else if ("11".equals(action)) {
                        String payload = bucket.getString("payload");
                        // The payload text is shown under the app name title. The last argument is
                        // false here and true for the actions that use the payment title.
                        myAlertDialogs.adNotificationAlert(getActivity(), getResources().getString(R.string.app_name), payload, false);
                    } else if ("12".equals(action)) {
                        String payload = bucket.getString("payload");
                        myAlertDialogs.adNotificationAlert(getActivity(), getResources().getString(R.string.msg_noti_title_payment), payload, true);

                    } else if ("13".equals(action)) {
                        String payload = bucket.getString("payload");
                        Utility.showAlertDialog(getResources().getString(R.string.msg_noti_title_update), payload, getActivity());
                    } else if ("9".equals(action)) {
                        // Shows the same stored message that onResume shows when TIPA is "9".
                        Utility.showAlertDialog(getResources().getString(R.string.app_name), VariableConstants.TIP_MESSAGE, getContext());
                    } else if ("420".equals(action)) {
                        // The stored message is cleared right after it is shown, so the check in
                        // onResume does not show it a second time.
                        myAlertDialogs.mShowNotification(sessionManager.getNotificationMessage(), getActivity());
                        sessionManager.setNotificationMessage("");


                    } else if ("111".equals(action)) {
                        String payload = bucket.getString("payload");
                        myAlertDialogs.adNotificationAlert(getActivity(), getResources().getString(R.string.msg_noti_title_payment), payload, true);

                    }
                } catch (Exception e) {
                    // Any failure here is only printed. That includes getResources being called
                    // after the fragment has been detached, which throws IllegalStateException.
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Detaches the view from an earlier onCreateView from its old parent before a new one is
        // inflated in its place.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        try {
            // Inflated with a null root, so the fragment manager attaches it to the container. On
            // InflateException the view keeps its earlier value.
            view = inflater.inflate(R.layout.home_frag_layout, null);
        } catch (InflateException e) {
            Utility.printLog("onCreateView  InflateException " + e);
        }
        // initMap runs after the layout is inflated because it looks up the map container inside
        // it.
        initLayout(view);
        initMap();
        return view;
    }

    private void initLayout(View view) {
        tvTripsToday = view.findViewById(R.id.tvTripsToday);
        tvEarningsToday = view.findViewById(R.id.tvEarningsToday);
        tvWallet = view.findViewById(R.id.tvWallet);
        tvLastTripPrice = view.findViewById(R.id.tvLastTripPrice);
        tvLastTripTime = view.findViewById(R.id.tvLastTripTime);
        tvLastTripCarType = view.findViewById(R.id.tvLastTripCarType);
        tv_manually_start_trip = view.findViewById(R.id.tv_manually_start_trip);

        // Starts the manual trip chain: ConformDialog, then SelectNumPassDialog, then
        // manualBookingDriver.
        tv_manually_start_trip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ConformDialog();
            }
        });

        on_lay = view.findViewById(R.id.on_lay);
        off_lay = view.findViewById(R.id.off_lay);
        // on_lay is the one visible while the driver is on duty, so tapping it asks for off duty.
        // off_lay does the reverse.
        on_lay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                updateMasterStatus(AppConstants.getOffTheJob.value);
            }
        });
        off_lay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                updateMasterStatus(AppConstants.getOnTheJob.value);
            }
        });
    }

    public void ConformDialog() {

        // setContentView inflates new views on each call, so the buttons are looked up and their
        // listeners bound again after it.
        ConformBookingDialog.setContentView(R.layout.custom_conform_booking_dialog);
        ConformBookingDialog.setCanceledOnTouchOutside(false);
        ConformBookingDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        ConformBookingDialog.show();

        TextView tv_yes = ConformBookingDialog.findViewById(R.id.tv_yes);
        TextView tv_no = ConformBookingDialog.findViewById(R.id.tv_no);

        tv_yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored route arrays and distance before the passenger count is asked.
                // The confirm button of the next dialog clears them once more before the booking
                // request goes out.
                sessionManager.setArrivedRouteArray("");
                sessionManager.setPickUpRouteArray("");
                sessionManager.setRouteArray("");
                sessionManager.setDistance("0.0");
                sessionManager.setDistanceInDouble("0.0");
                // The passenger dialog is opened before this one is dismissed. The two are
                // separate Dialog instances, so the order only changes which one is on top for a
                // moment.
                SelectNumPassDialog();
                ConformBookingDialog.dismiss();

            }
        });
        tv_no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ConformBookingDialog.dismiss();
            }
        });

    }

    public void SelectNumPassDialog() {

        // Reinflated on every call, so each opening starts with a fresh spinner and fresh
        // listeners.
        SelectNumPassDialog.setContentView(R.layout.custom_number_of_passenger_dialog);
        SelectNumPassDialog.setCanceledOnTouchOutside(false);
        SelectNumPassDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        SelectNumPassDialog.show();

        final Spinner spin_select_seat = SelectNumPassDialog.findViewById(R.id.spin_select_seat);
        // A one-element array lets the anonymous listeners write the count, since a captured local
        // must be effectively final. It holds 0 until the spinner reports a selection.
        final int[] no_seat = new int[1];
        List<String> categories = new ArrayList<>();
        // A language value of 0 picks the English labels and any other value the Arabic ones. Both
        // lists hold five entries in the same order, so the position maps to the same count either
        // way.
        if (sessionManager.getLang() == 0) {
            categories.add("1 Passenger");
            categories.add("2 Passenger");
            categories.add("3 Passenger");
            categories.add("4 Passenger");
            categories.add("5 Passenger");
        } else {
            categories.add(" راكب 1");
            categories.add(" ركاب 2");
            categories.add(" ركاب 3");
            categories.add(" ركاب 4");
            categories.add(" ركاب 5");
        }

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                getActivity(), R.layout.spinner_text_item, categories);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.spinner_text_center_item);
        spin_select_seat.setAdapter(dataAdapter);
        spin_select_seat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spin_select_seat.setSelection(position);
                // Positions start at zero, so the third entry (position 2) gives 3 riders.
                no_seat[0] = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected the count falls back to one rider.
                no_seat[0] = 1;
            }
        });



        TextView tv_confirm = SelectNumPassDialog.findViewById(R.id.tv_confirm);
        TextView tv_cancel = SelectNumPassDialog.findViewById(R.id.tv_cancel);

        tv_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sessionManager.setArrivedRouteArray("");
                sessionManager.setPickUpRouteArray("");
                sessionManager.setRouteArray("");
                sessionManager.setDistance("0.0");
                sessionManager.setDistanceInDouble("0.0");
                // Sends the count chosen at the moment confirm is tapped.
                manualBookingDriver(no_seat[0]);
                SelectNumPassDialog.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectNumPassDialog.dismiss();

            }
        });


    }

    /**
     * Posts the session token, device id, stored driver position and rider count. On success it
     * calls getMasterAppointmentStatus, whose reply decides which screen comes next.
     */
    private void manualBookingDriver(int no_seat) {
        mDialog.setMessage(getResources().getString(R.string.please_wait));
        mDialog.setCancelable(false);
        mDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ent_sess_token", sessionManager.getSessionToken());
            jsonObject.put("ent_dev_id", sessionManager.getDeviceId());
            jsonObject.put("ent_lat", sessionManager.getDriverCurrentLat());
            jsonObject.put("ent_lng", sessionManager.getDriverCurrentLng());
            jsonObject.put("riders", no_seat);
            // the session token is left out of the log
            JSONObject logRequest = new JSONObject(jsonObject.toString());
            logRequest.remove("ent_sess_token");
            Utility.printLog("manualBookingDriver Request = " + logRequest);
            OkHttp3Connection.doOkHttp3Connection("https://api.ridebackend.example/services.php/manualBookingDriver", Request_type.POST
                    , jsonObject, new OkHttp3RequestCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // The progress dialog shown above is closed before the response is
                            // handled.
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog.cancel();
                            }
                            Utility.printLog("manualBookingDriver Response = " + result);
                            sessionManager.setDistance("0.0");
                            sessionManager.setDistanceInDouble("");
                            getMasterAppointmentStatus();
                        }

                        @Override
                        public void onError(String error) {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog.cancel();
                            }
                            // Errors are only logged; the driver sees no message.
                            Utility.printLog("manualBookingDriver Error" + error);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initMap() {
        // The map fragment is first looked up among the child fragments; a new SupportMapFragment
        // is committed into the container only when none is found.
        SupportMapFragment mSupportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapHomeFrag);
        if (mSupportMapFragment == null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            mSupportMapFragment = SupportMapFragment.newInstance();
            fragmentTransaction.replace(R.id.mapHomeFrag, mSupportMapFragment).commit();
        }
        // The map arrives later on the callback, so googleMapHomeFrag stays null until then. That
        // is why the other map methods check it for null.
        mSupportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                if (googleMap != null) {
                    googleMapHomeFrag = googleMap;
                    googleMapHomeFrag.getUiSettings().setAllGesturesEnabled(true);
                    googleMapHomeFrag.getUiSettings().setScrollGesturesEnabled(true);
                    googleMapHomeFrag.getUiSettings().setCompassEnabled(false);
                    googleMapHomeFrag.getUiSettings().setMapToolbarEnabled(false);
                    googleMapHomeFrag.getUiSettings().setMyLocationButtonEnabled(true);

                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        googleMapHomeFrag.setMyLocationEnabled(false);
                        googleMapHomeFrag.getUiSettings().setMyLocationButtonEnabled(true);
                    }
                    // Runs once the map exists, because the permission path places the marker on
                    // this map.
                    checkAndRequestRunTimePermissions();

                }

            }
        });
    }

    private void checkAndRequestRunTimePermissions() {
        // Before API 23 permissions are granted at install, so no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Asks only when neither location permission is held. The answer comes back later
                // through onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_CODE_PERMISSION_MULTIPLE);
            }
        }
        // requestPermissions does not wait for the answer, so the marker is placed right away from
        // the stored position.
        onRunTimePermissionGranted();
    }

    private void onRunTimePermissionGranted() {
        isDeniedRTPs = false;

        if (locationUtilObj == null)
            locationUtilObj = new LocationUtil(getActivity(), this);
        try {
            // Starts from the last position saved in the session by updateLocation.
            LatLng latLng = new LatLng(sessionManager.getDriverCurrentLat(), sessionManager.getDriverCurrentLng());
            // Throws while the map is still null. The catch below only prints the error, so no
            // marker is set in that case.
            marker = new PicassoMarker(googleMapHomeFrag.addMarker(new MarkerOptions().position(latLng)));
            Utility.printLog("Picasso : " + sessionManager.getTypeImage());
            // An empty image address skips Picasso and keeps the default marker icon. Otherwise
            // the car-type image is scaled to 40 by 80 pixels and loaded into the PicassoMarker.
            if (!("".equals(sessionManager.getTypeImage()))) {
                String url = sessionManager.getTypeImage();
                Picasso.with(getActivity()).load(url).resize(40, 80).into(marker);
            }
            // Centres the camera on the stored position and puts the marker there.
            setCarMarker(latLng);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called for every valid location reading. It does nothing until the map callback has set
     * googleMapHomeFrag.
     */
    private void applyMapSettings() {
        if (googleMapHomeFrag != null) {
            googleMapHomeFrag.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMapHomeFrag.getUiSettings().setMyLocationButtonEnabled(true);
            googleMapHomeFrag.getUiSettings().setZoomControlsEnabled(false);

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION_MULTIPLE) {
            // An empty result array means the request was interrupted, so nothing is changed or
            // shown.
            if (grantResults.length > 0) {
                // Stops at the first denied permission and records whether the system would show a
                // rationale for it.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        isDeniedRTPs = true;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            showRationaleRTPs = shouldShowRequestPermissionRationale(permission);
                        break;
                    }
                }
                // If no permission was denied, isDeniedRTPs is still false from
                // onRunTimePermissionGranted, so this call takes the granted path and places the
                // marker.
                onRunTimePermissionDenied();
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void onRunTimePermissionDenied() {
        if (isDeniedRTPs) {
            // shouldShowRequestPermissionRationale returns false when the user chose not to be
            // asked again, so the dialog from Utility is shown instead of a new request.
            if (!showRationaleRTPs) {
                Utility.aDialogOnPermissionDenied(getActivity());
            } else
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_CODE_PERMISSION_MULTIPLE);
        } else {
            onRunTimePermissionGranted();
        }
    }

    /**
     * Sends the requested duty value with the current GMT time. The layout only changes once
     * updateMasterStatusHandler has read the server's reply.
     */
    private void updateMasterStatus(final String masterStatus) {
        mDialog.setMessage(getResources().getString(R.string.please_wait));
        mDialog.setCancelable(false);
        mDialog.show();
        String currentGmtTime = Utility.getCurrentGmtTime();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ent_sess_token", sessionManager.getSessionToken());
            jsonObject.put("ent_dev_id", sessionManager.getDeviceId());
            jsonObject.put("ent_status", masterStatus);
            jsonObject.put("ent_date_time", currentGmtTime);
            // the session token is left out of the log
            JSONObject logRequest = new JSONObject(jsonObject.toString());
            logRequest.remove("ent_sess_token");
            Utility.printLog("HomeFragment Request = " + logRequest);
            OkHttp3Connection.doOkHttp3Connection("https://api.ridebackend.example/services.php/updateMasterStatus", OkHttp3Connection.Request_type.POST
                    , jsonObject, new OkHttp3RequestCallback() {
                        @Override
                        public void onSuccess(String result) {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog.cancel();
                            }
                            Utility.printLog("HomeFragment Response = " + result);
                            updateMasterStatusHandler(result, masterStatus);
                        }

                        @Override
                        public void onError(String error) {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog.cancel();
                            }
                            Utility.printLog("HomeFragment Error" + error);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateMasterStatusHandler(String rcvdJsonResponse, String masterStatus) {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog.cancel();
        }
        // A null or empty reply is only logged, and the layout keeps its current state.
        if (rcvdJsonResponse != null && !("".equals(rcvdJsonResponse))) {
            try {
                JSONObject jsnResponse = new JSONObject(rcvdJsonResponse);
                int errNum = jsnResponse.getInt("errNum");
                int errFlag = jsnResponse.getInt("errFlag");
                String errMsg = jsnResponse.getString("errMsg");
                Utility.printLog("HomeFrag updateMasterStatusHandler errorNum : " + errNum
                        + " errorFlag:" + errFlag + "  errorMsg: " + errMsg);
                // Example: tapping on_lay sends the off value. A reply with errFlag 0 and errNum
                // 69 hides on_lay, shows off_lay and stops both services. A success flag with any
                // other errNum changes nothing and shows nothing.
                if (errFlag == 0) { // Success
                    if (errNum == 69) {
                        Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                        // The new state follows the status that was requested, not a value read
                        // from the reply.
                        if (AppConstants.getOffTheJob.value.equals(masterStatus)) {
                            sessionManager.setIsDriverOnJob(false);
                            on_lay.setVisibility(View.GONE);
                            off_lay.setVisibility(View.VISIBLE);
                            getActivity().stopService(ApplicationController.getLocationServiceIntent());
                            stopPubNubService();
                            if (googleMapHomeFrag != null)
                                googleMapHomeFrag.getUiSettings().setMyLocationButtonEnabled(true);
                        } else {
                            sessionManager.setIsDriverOnJob(true);
                            on_lay.setVisibility(View.VISIBLE);
                            off_lay.setVisibility(View.GONE);
                            getActivity().startService(ApplicationController.getLocationServiceIntent());
                            startPubNubService();
                            if (googleMapHomeFrag != null)
                                googleMapHomeFrag.getUiSettings().setMyLocationButtonEnabled(true);

                        }
                    }
                } else if (errFlag == 1) {  // Error
                    // A flag of 1 goes to the shared error handler in Utility; any other flag only
                    // shows errMsg as a toast.
                    Utility.apiErrorResponseHandler(getActivity(), errNum, errMsg);
                } else { // Error
                    Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // A missing errNum, errFlag or errMsg key makes getInt or getString throw, and the
                // exception is only logged.
                Utility.printLog("HomeFrag updateMasterStatusHandler exception : " + e);
            }
        } else {
            Utility.printLog("HomeFrag updateMasterStatusHandler rcvdJsonResponse == null or empty");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stops a sound left playing by PopupActivity when the driver returns to this screen.
        if (PopupActivity.mediaPlayer != null && PopupActivity.mediaPlayer.isPlaying()) {
            PopupActivity.mediaPlayer.stop();
        }
        // Each static flag is reset as it is handled, so every pending alert appears only once.
        if (VariableConstants.PassengerCanceled) {
            VariableConstants.PassengerCanceled = false;
            mediaPlayer.start();
            myAlertDialogs.adMoveToMainActivity(getActivity(),
                    getResources().getString(R.string.app_name),
                    VariableConstants.PassengerCanceledMSG,
                    1);
        }
        if (VariableConstants.NEW_LATER_BOOKING) {
            VariableConstants.NEW_LATER_BOOKING = false;
            // Passes 1, so the yes button in LaterBookingMSG only closes the dialog and does not
            // refresh the status.
            LaterBookingMSG(sessionManager.getLaterMsgres(), 1);
        }
        if (VariableConstants.TIPA.equals("9")) {
            Utility.showAlertDialog(getResources().getString(R.string.app_name), VariableConstants.TIP_MESSAGE, getContext());
            VariableConstants.TIPA = "";

        }
        if (!sessionManager.getNotificationMessage().isEmpty()) {
            myAlertDialogs.mShowNotification(sessionManager.getNotificationMessage(), getActivity());
            sessionManager.setNotificationMessage("");

        }

        // Set true here and false in onPause, so the session tells whether the home screen is in
        // front.
        sessionManager.setIsHomeFragmentisOpened(true);
        // start location manager
        if (locationUtilObj != null) {
            // Location updates are restarted on each resume, after the settings check.
            locationUtilObj.checkLocationSettings();
            locationUtilObj.restart_location_update();
        }
        // Each registration here is matched by the unregisterReceiver call in onPause.
        if (receiver != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Only this app's own broadcasts are delivered
                getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(receiver, filter);
            }
        }
        // call master appointment status api
        if (Utility.isNetworkAvailable(getActivity())) {
            getMasterAppointmentStatus();
        } else {
            myAlertDialogs.adNotificationAlert(getActivity(), getActivity().getString(R.string.msg_noti_title_payment),
                    getActivity().getString(R.string.no_internet_connection), false);
        }

    }

    /**
     * Moves the camera to the position at zoom level 16, then moves the marker if it has been
     * created.
     */
    public void setCarMarker(LatLng latLng) {
        // centres the map on the given position and moves the car marker there
        if (null != googleMapHomeFrag) {
            googleMapHomeFrag.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f));
            googleMapHomeFrag.getUiSettings().setZoomControlsEnabled(false);
        }
        // marker stays null until onRunTimePermissionGranted has created it on the map.
        if (marker != null) {

            marker.getmMarker().setPosition(latLng);

        }

    }

    /**
     * On the first reading the previous location equals the current one, so the bearing is 0 and
     * the marker does not slide.
     */
    public void animateCarMarker(Location location) {
        // animates the car marker from the previous location to the new one
        mCurrentLoc = location;
        if (mPreviousLoc == null) {
            mPreviousLoc = location;
        }
        // bearingTo gives degrees east of true north, and the marker is rotated to face that way.
        final float bearing = mPreviousLoc.bearingTo(mCurrentLoc);
        if (marker != null) {
            // new Handler() binds to the looper of the calling thread, so every animation frame
            // runs on that thread.
            final Handler handler = new Handler();

            final long start = SystemClock.uptimeMillis();
            final Projection proj = googleMapHomeFrag.getProjection();
            // The start point goes through the projection to screen pixels and back, which snaps
            // it to the pixel under the previous location.
            Point startPoint = proj.toScreenLocation(new LatLng(mPreviousLoc.getLatitude(), mPreviousLoc.getLongitude()));
            final LatLng startLatLng = proj.fromScreenLocation(startPoint);
            final Interpolator interpolator = new LinearInterpolator();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    long elapsed = SystemClock.uptimeMillis() - start;
                    // The slide lasts 500 ms. After 250 ms t is 0.5, so the marker sits halfway
                    // between the start and the new reading.
                    float t = interpolator.getInterpolation((float) elapsed / 500);
                    double lng = t * mCurrentLoc.getLongitude() + (1 - t)
                            * startLatLng.longitude;
                    double lat = t * mCurrentLoc.getLatitude() + (1 - t)
                            * startLatLng.latitude;
                    marker.getmMarker().setPosition(new LatLng(lat, lng));
                    marker.getmMarker().setAnchor(0.5f, 0.5f);
                    marker.getmMarker().setRotation(bearing);
                    marker.getmMarker().setFlat(true);
                    // The next frame is posted 20 ms later until t reaches 1, which gives about 25
                    // frames per slide.
                    if (t < 1.0) {
                        handler.postDelayed(this, 20);
                    }
                }
            });
        }
        // Updated right away rather than when the slide ends, so the next reading's bearing is
        // measured from this one.
        mPreviousLoc = mCurrentLoc;

        setCarMarker(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    @Override
    public void onPause() {
        super.onPause();
        sessionManager.setIsHomeFragmentisOpened(false);
        // Pairs with the registration in onResume; the receiver gets no broadcasts while the
        // fragment is paused.
        getActivity().unregisterReceiver(receiver);
        // Closing the popup here is safe because appointmentStatusHandler shows it again on the
        // next resume if the version is still older.
        if (mandatoryFieldPopup != null && mandatoryFieldPopup.isShowing())
            mandatoryFieldPopup.dismiss();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player created in onCreate; it must not be used after this.
        mediaPlayer.release();
    }

    /**
     * Called from onResume, from the receiver, after a manual booking succeeds and from
     * LaterBookingMSG when its value is 2. The reply is routed through appointmentStatusHandler.
     */
    private void getMasterAppointmentStatus() {
        mDialog.setMessage(getResources().getString(R.string.please_wait));
        mDialog.setCancelable(false);
        mDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ent_sess_token", sessionManager.getSessionToken());
            jsonObject.put("ent_dev_id", sessionManager.getDeviceId());
            jsonObject.put("ent_user_type", AppConstants.getUserType.value);
            jsonObject.put("ent_date_time", Utility.getCurrentGmtTime());
            // The appointment date is always sent as an empty string.
            jsonObject.put("ent_appnt_dt", "");
            // the session token is left out of the log
            JSONObject logRequest = new JSONObject(jsonObject.toString());
            logRequest.remove("ent_sess_token");
            Utility.printLog("HomeFragment Request = " + logRequest);
            OkHttp3Connection.doOkHttp3Connection("https://api.ridebackend.example/services.php/getApptStatus", Request_type.POST
                    , jsonObject, new OkHttp3RequestCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // Only a dialog that is still showing is closed here.
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                                mDialog.cancel();
                            }
                            Utility.printLog("HomeFragment Response rad= " + result);
                            appointmentStatusHandler(result);
                        }

                        @Override
                        public void onError(String error) {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog.cancel();
                            }
                            Utility.printLog("HomeFragment Error" + error);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void appointmentStatusHandler(String result) {
        try {
            // Gson maps the whole reply, and every step below reads from this object. A parse
            // error or any null part ends in the catch at the bottom.
            AppointmentStatusPojo appointmentStatusPojo = gson.fromJson(result, AppointmentStatusPojo.class);
            if (appointmentStatusPojo.getErrFlag() == 0) {
                // The versions are compared part by part, as numbers. For example, "1.9" against
                // "1.10" gives a negative result, and that shows the update popup. The popup is not
                // shown again while it is already on screen.
                if (Utility.compareVersions(Utility.currentVersion(getActivity()), appointmentStatusPojo.getVersions().getAndDriver()) < 0
                        && mandatoryFieldPopup != null && !mandatoryFieldPopup.isShowing()) {
                    mandatoryFieldPopup.show();
                }
                Bundle bundle = new Bundle();
                AppointmentDetailData appointmentDetailDatas = appointmentStatusPojo.getData();
                if (appointmentStatusPojo.getRadius() != null) {
                    // Long.parseLong rejects decimals, so a radius such as "50.5" throws. That
                    // skips the rest of this method, including the last-trip fields.
                    sessionManager.setMinRadiusForPubnubPublish(Long.parseLong(appointmentStatusPojo.getRadius()));
                    Utility.printLog("the min distance :" + sessionManager.getMinRadiusForPubnubPublish());
                }
                if (appointmentStatusPojo.getSpeedLimit() != null) {
                    sessionManager.setspeedLimit(Float.parseFloat(appointmentStatusPojo.getSpeedLimit()));
                    Utility.printLog("the speed limit is" + sessionManager.getspeedLimit());
                }
                if (appointmentStatusPojo.getPubnubInterval() != null) {
                    // Scaled by 1000, so an interval of "5" is stored as 5000.
                    sessionManager.setPubnubScheduleInterval(Float.parseFloat(appointmentStatusPojo.getPubnubInterval()) * 1000);
                    Utility.printLog("the min distance :" + sessionManager.getPubnubScheduleInterval());
                }

                // booking in progress: open the trip screen
                if ("6".equals(appointmentDetailDatas.getStatus()) || "7".equals(appointmentDetailDatas.getStatus())
                        || "8".equals(appointmentDetailDatas.getStatus())) {
                    VariableConstants.DRIVER_STATUS = appointmentDetailDatas.getStatus();
                    // The booking id, channel and drop point are copied into the session before
                    // ArrivedActivity opens.
                    sessionManager.setjobId(appointmentDetailDatas.getBid());
                    sessionManager.setIsOrderStarted(true);
                    sessionManager.setPassengerChannel(appointmentDetailDatas.getChn());
                    sessionManager.setDropLongPub(appointmentDetailDatas.getDropLong());
                    sessionManager.setDropLatPub(appointmentDetailDatas.getDropLat());
                    sessionManager.setBid1(appointmentDetailDatas.getBid());
                    sessionManager.setBid(appointmentDetailDatas.getBid());
                    sessionManager.setChn(appointmentDetailDatas.getChn());
                    sessionManager.setDt(appointmentDetailDatas.getDt());
                    sessionManager.setCurrencySymbol(appointmentDetailDatas.getCurrencySymbol());
                    sessionManager.setCurrencyType(appointmentDetailDatas.getCurrencyType());
                    sessionManager.setDistanceType(appointmentDetailDatas.getDistanceParameter());
                    sessionManager.setDistanceDivider(appointmentDetailDatas.getDistanceMatrix());

                    Intent intent = new Intent(getActivity(), ArrivedActivity.class);
                    // The booking travels to ArrivedActivity as a Serializable extra.
                    bundle.putSerializable("APPOINTMENT", appointmentDetailDatas);
                    Utility.printLog("III Main appointmentDetailList " + appointmentDetailDatas);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // The host activity is finished, so going back does not return here while a
                    // booking is active.
                    getActivity().finish();
                } else {
                    if ("11".equals(appointmentDetailDatas.getStatus())) {
                        sessionManager.setAppointmentStatus(11);
                        sessionManager.setSID(appointmentDetailDatas.getSid());
                        Utility.printLog("PKKKKKKK  appointmentDetailDatas.getSid() " + appointmentDetailDatas.getSid());
                        sessionManager.setBid(appointmentDetailDatas.getBid());
                        sessionManager.setBookingDetails(appointmentDetailDatas);
                        sessionManager.setCurrencySymbol(appointmentDetailDatas.getCurrencySymbol());
                        sessionManager.setCurrencyType(appointmentDetailDatas.getCurrencyType());
                        sessionManager.setDistanceType(appointmentDetailDatas.getDistanceParameter());
                        sessionManager.setDistanceDivider(appointmentDetailDatas.getDistanceMatrix());
                        // Stores only the first invoice entry. An empty list makes get(0) throw,
                        // which lands in the catch and skips opening the invoice screen.
                        sessionManager.setInvoice(appointmentDetailDatas.getInvoice().get(0));
                        Intent intent = new Intent(getActivity(), InvoiceActivity1.class);
                        // Unlike the branch above, the host activity is not finished.
                        startActivity(intent);
                    } else {
                        // For every other status, all stored trip, route, distance and speed-timer
                        // state is reset before the duty layout is applied.
                        sessionManager.setArrivedRouteArray("");
                        sessionManager.setPickUpRouteArray("");
                        sessionManager.setRouteArray("");
                        sessionManager.setDistance("0.0");
                        sessionManager.setDistanceInDouble("0.0");

                        sessionManager.setSpeedTimer(false);
                        sessionManager.setSpeedTime("0");
                        ArrivedActivity.timerspeedcheck = 0;
                        ArrivedActivity.runSpeedTimer = false;
                        sessionManager.setIsOrderStarted(false);
                        sessionManager.setPassengerChannel("");
                        sessionManager.setAppointmentStatus(4);
                        //checking master status
                        if (AppConstants.getOnTheJob.value.equals(appointmentStatusPojo.getMasStatus())) {
                            Utility.printLog("PKKKKKKk appointmentStatusPojo.getMasStatus() " + appointmentStatusPojo.getMasStatus());
                            sessionManager.setIsDriverOnJob(true);
                            on_lay.setVisibility(View.VISIBLE);
                            off_lay.setVisibility(View.GONE);
                            // The location service is started only when it is not already running,
                            // and startPubNubService only in that same case.
                            if (!Utility.isMyServiceRunning(LocationService.class, getActivity())) {
                                getActivity().startService(ApplicationController.getLocationServiceIntent());
                                startPubNubService();
                            }


                        } else if (AppConstants.getOffTheJob.value.equals(appointmentStatusPojo.getMasStatus())) {
                            sessionManager.setIsDriverOnJob(false);
                            on_lay.setVisibility(View.GONE);
                            off_lay.setVisibility(View.VISIBLE);
                            getActivity().stopService(ApplicationController.getLocationServiceIntent());
                            stopPubNubService();

                        }

                    }

                }
            } else if (appointmentStatusPojo.getErrFlag() == 1 && appointmentStatusPojo.getErrNum() != 7) {// Error
                sessionManager.setIsOrderStarted(false);
                Utility.apiErrorResponseHandler(getActivity(), appointmentStatusPojo.getErrNum(), appointmentStatusPojo.getErrMsg());
            } else if (appointmentStatusPojo.getErrFlag() == 1 && appointmentStatusPojo.getErrNum() == 7) {
                myAlertDialogs.adNotificationAlert(getActivity(), getActivity().getString(R.string.msg_noti_title_payment),
                        appointmentStatusPojo.getErrMsg(), true);
            } else {
                Toast.makeText(getActivity(), appointmentStatusPojo.getErrMsg(), Toast.LENGTH_SHORT).show();
            }
            //---------------------setting-last-trip-----------------------------
            if (!("".equals(appointmentStatusPojo.getLastTripTime()))) {
                // The server timestamp is parsed with sdfStandard and shown in the short h:mm a
                // form.
                Date date = sdfStandard.parse(appointmentStatusPojo.getLastTripTime());
                String mdate = simpleDateFormat.format(date);
                tvLastTripTime.setText(mdate);
            } else {
                tvLastTripTime.setText("NA");
            }
            // An empty car type leaves the text that was shown before.
            if (!("".equals(appointmentStatusPojo.getCarType()))) {
                tvLastTripCarType.setText(appointmentStatusPojo.getCarType());
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void updateLocation(Location location) {

        // Copies the reading into the scratch array before the validity check.
        latLng[0] = location.getLatitude();
        latLng[1] = location.getLongitude();
        // A reading is rejected when either coordinate is exactly 0.0 or -1; a latitude of 0.0,
        // for example, only shows the location toast.
        if (latLng[0] != -1 && latLng[0] != 0.0 && latLng[1] != -1 && latLng[1] != 0.0) {
            // Stored as strings by concatenation, so a latitude of 24.7 is saved as "24.7".
            sessionManager.setDriverCurrentLat("" + latLng[0]);
            sessionManager.setDriverCurrentLng("" + latLng[1]);
            applyMapSettings();
            // Settings are applied before the marker is animated, and both do nothing with the map
            // while it is still null.
            animateCarMarker(location);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.location), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void location_Error(String error) {

    }


    public void LaterBookingMSG(String msg, final int value) {
        // Reuses ConformBookingDialog with a different layout, which replaces any content set by
        // ConformDialog.
        ConformBookingDialog.setContentView(R.layout.alert_dialog_ty_pu_dr);
        ConformBookingDialog.setCanceledOnTouchOutside(false);
        ConformBookingDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        ConformBookingDialog.show();
        TextView tv_r_u_sure = ConformBookingDialog.findViewById(R.id.tv_r_u_sure);
        tv_r_u_sure.setText(msg);
        // Only the yes button is bound, and the dialog cannot be closed by tapping outside it.
        TextView tv_yes = ConformBookingDialog.findViewById(R.id.tv_yes);


        tv_yes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                ConformBookingDialog.dismiss();
                // A value of 2 refreshes the status after closing when online. The value 1 passed
                // from onResume only closes the dialog.
                if (value == 2) {
                    if (Utility.isNetworkAvailable(getActivity())) {
                        getMasterAppointmentStatus();
                    }
                }
            }
        });
    }

    public Dialog mandatoryUpdate(final Context context) {
        // Builds the one-button popup but does not show it. It cannot be cancelled, so the update
        // button is the only action it offers.
        Dialog mandatoryFieldPopup = Utility.showPopupWithOneButton(context);
        TextView dialogText = mandatoryFieldPopup.findViewById(R.id.dialog_msg_tv);
        TextView yes_button = mandatoryFieldPopup.findViewById(R.id.btnSingle_tv);
        mandatoryFieldPopup.setCancelable(false);
        dialogText.setText(context.getString(R.string.updateavailable));
        yes_button.setText(context.getString(R.string.update).toUpperCase());
        yes_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline, the button shows ShowAlert instead of leaving the app.
                if (Utility.isNetworkAvailable(context)) {
                    // Opens this package's details page in the store app through a market: URI.
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                    }
                } else {
                    ShowAlert(context.getString(R.string.no_internet_connection), context);

                }


            }
        });
        return mandatoryFieldPopup;
    }

    /**
     * Static, so it needs only a Context. The dialog cannot be cancelled and closes only through
     * its OK button.
     */
    public static void ShowAlert(String msg, Context context) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // set title
        alertDialogBuilder.setTitle(context.getResources().getString(R.string.msg_noti_title_update));

        // set dialog message
        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close
                        // the dialog box and do nothing
                        dialog.dismiss();

                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Sends ACTION_START to ForegroundService through startService.
     */
    public void startPubNubService() {
        Intent startIntent = new Intent(getActivity(), ForegroundService.class);
        startIntent.setAction(ForegroundService.ACTION_START);
        getActivity().startService(startIntent);
    }

    /**
     * The stop request also goes through startService, so the service receives ACTION_STOP as a
     * command rather than being stopped from outside.
     */
    public void stopPubNubService() {
        Intent stopIntent = new Intent(getActivity(), ForegroundService.class);
        stopIntent.setAction(ForegroundService.ACTION_STOP);
        getActivity().startService(stopIntent);
    }
}
