package com.renmeria.upiCollectDialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.allmodulelib.AdapterLib.SPStateAdapter;
import com.allmodulelib.BasePage;
import com.allmodulelib.BeansLib.CommonSettingGeSe;
import com.allmodulelib.BeansLib.ResponseString;
import com.allmodulelib.BeansLib.StateData;
import com.allmodulelib.HelperLib.DatabaseHelper;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renmeria.R;
import com.renmeria.adapter.SpinnerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements PaymentListener so PaymentEventManager can deliver payment messages to
 * onPaymentNotification; the sheet registers itself only in showQrView and unregisters in
 * onDestroyView, on QR refresh, after the verification-failed dialog and just before a new QR
 * response is shown.
 */
public class UPICollectBottomSheet extends BottomSheetDialogFragment implements PaymentEventManager.PaymentListener {
    /**
     * Bundle key holding the page enum's name; onViewCreated turns it back into a constant with
     * valueOf, so the stored text must be an exact constant name such as "QR".
     */
    private static final String ARG_TYPE = "sheet_type";
    /**
     * Page currently shown; switchTo updates it before rendering, and the ivClose handler reads it
     * to decide whether closing needs a confirmation dialog.
     */
    private BottomSheetType currentType;
    private ViewFlipper viewFlipper;
    private Spinner spinnerKycType, spinnerDevice;
    private LinearLayout layoutDeviceSpinner;
    private Button btnCapture, btnSubmit, btnGenerateQr,btnChangeMobSubmit,btnReset,btnQrSubmit,btnChangeMob,btnGenerateNew;
    private TextView tvMobileNumber,tvVerifyTrans,tvAmount;
    Spinner sState, spGender;
    EditText etFirmName, etFirstName, etLastName, etOnboardMobile, etEmail, etAddress,
            etCity, etPincode, etAadhaar, etPanNo, etPanName;
    private EditText etOTP,etOldMob,etNewMob;
    TextView tvDOB, tvBack;
    /**
     * Filled from the change-mobile initiate response; changeMobRefNo and hashValue are sent back
     * with the OTP in submitChangeMobReq, so they must survive between the two calls and are
     * cleared before each new initiate and after a completed change.
     */
    String agentID = "",agentCode = "",changeMobRefNo = "",hashValue = "";
    private ImageView ivClose,imgQrCode;
    private EditText etAmount, etMobile;
    private TextView txtTimer;
    private LinearLayout llTrnProgress;
    SPStateAdapter stateAdapter;
    ArrayList<StateData> stateArray = new ArrayList<>();
    /**
     * Parallel to genderCodeArray: the spinner position picked from this list indexes the code
     * array, so position 1 ("Female") sends GEN "F"; both arrays must keep the same order and
     * length.
     */
    String[] genderArray = new String[]{"Male", "Female", "Other"};
    String[] genderCodeArray = new String[]{"M", "F", "O"};
    BasePage basePage = new BasePage();
    /**
     * Parallel to devicesPackage: the device spinner position picked here selects the package name
     * at the same index, so the second display name maps to the second package; adding a device
     * means adding to both lists in the same place.
     */
    List<String> devices = Arrays.asList("MORPHO L1", "MANTRA L1", "SECUGEN","STARTEK(APCL)","GEMALTo");
    List<String> devicesPackage = Arrays.asList("com.idemia.l1rdservice",  "com.mantra.mfs110.rdservice",
            "com.secugen.rdservice","com.acpl.registersdk_l1","in.co.precisionit.innaitaadhaar");
    /**
     * Parallel to kycTypesID: position 0 (Fingerprint) sends KYCTYP "2" and position 1 (Face)
     * sends "4"; position 0 is also the only choice that shows the device spinner and passes
     * RD_PACKAGE to the capture callback.
     */
    List<String> kycTypes = Arrays.asList("Fingerprint", "Face");
    List<String> kycTypesID = Arrays.asList("2", "4");
    /**
     * Package of the selected capture device, written by the device spinner's selection listener;
     * it stays empty until that listener reports a selection and is cleared again in
     * onDestroyView.
     */
    public String RD_PACKAGE = "";
    /**
     * PID data handed in through onFingerCapture and sent as the PID element of the KYC request.
     */
    public String RDCI = "";
    /**
     * pidWadh and refKey are stored by setKYCData from the host and read back through getWadh and
     * getRefKey; onDestroyView resets both to empty.
     */
    public String pidWadh = "";
    public String refKey = "";
    private OnBiometricListener listener;
    /**
     * Fields from the generate-QR response: QRSTR is the payment URI drawn as the QR and opened by
     * btnQrSubmit, QREXP and QREXPDATE drive the countdown, and TOTALAMT, when not empty, replaces
     * the typed amount on the QR page. Every path that leaves the QR page, and onDestroyView,
     * resets them to empty.
     */
    String QRSTR= "",QRMSTR= "",QREXP= "",QREXPDATE= "";
            String TMODE= "",TOTALAMT= "";

    /* ===================== INSTANCE ===================== */

    public static UPICollectBottomSheet newInstance(BottomSheetType type) {
        // Creating the sheet through this factory puts the page type into the arguments Bundle,
        // which the fragment framework keeps when it recreates the fragment, so the starting page
        // survives recreation.
        UPICollectBottomSheet sheet = new UPICollectBottomSheet();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type.name());
        sheet.setArguments(args);
        return sheet;
    }

    /**
     * The host registers here to receive capture requests from the KYC page and the
     * onboarding-completed signal after a successful onboarding or KYC response.
     */
    public void setOnBiometricListener(OnBiometricListener listener) {
        this.listener = listener;
    }

    /* ===================== ENUM ===================== */

    public enum BottomSheetType {
        /**
         * Each constant selects one ViewFlipper child in renderView: ONBOARD is child 0, KYC 1,
         * INPUT 2, QR 3 and CHANGE_MOB 4, so reordering the layout's children needs the show
         * methods updated as well.
         */
        ONBOARD,
        KYC,
        INPUT,
        QR,
        CHANGE_MOB
    }

    /* ===================== LIFECYCLE ===================== */

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment attaches the returned view to its container
        // itself.
        return inflater.inflate(
                R.layout.dialog_upi_collect,
                container,
                false
        );
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Order matters here: initViews must bind the fields before renderView runs, because every
        // show method uses them; with no arguments Bundle the sheet falls back to the KYC page.
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        // Forces the sheet open fully expanded and non-cancelable; if getDialog returns null,
        // setupBottomSheet returns without changing anything.
        setupBottomSheet();

        String typeName = getArguments() != null
                ? getArguments().getString(ARG_TYPE)
                : BottomSheetType.KYC.name();

        // valueOf needs the exact constant name; newInstance stores type.name(), so a type passed
        // there comes back unchanged, for example "INPUT" becomes BottomSheetType.INPUT.
        currentType = BottomSheetType.valueOf(typeName);

        renderView(currentType);
    }

    /**
     * Lets the host hand over its pidWadh and refKey values, which are then available through
     * getWadh and getRefKey.
     */
    public void setKYCData(String pidWadh,String refKey){
        this.pidWadh = pidWadh;
        this.refKey = refKey;
    }
    /* ===================== INIT ===================== */

    private void initViews(View view) {

        // All widgets of all five pages live in the one inflated layout, so every lookup succeeds
        // whichever flipper child is later shown; the show methods only attach listeners and fill
        // text.
        viewFlipper = view.findViewById(R.id.viewFlipper);

        spinnerKycType = view.findViewById(R.id.spinnerKycType);
        spinnerDevice = view.findViewById(R.id.spinnerDevice);
        layoutDeviceSpinner = view.findViewById(R.id.layoutDeviceSpinner);
        btnCapture = view.findViewById(R.id.btnCapture);

        btnSubmit = view.findViewById(R.id.btnSubmit);
        etOldMob = view.findViewById(R.id.etOldMobile);
        btnChangeMobSubmit = view.findViewById(R.id.btnChangeMobSubmit);
        tvBack = view.findViewById(R.id.tvBack);
        etNewMob = view.findViewById(R.id.etNewMobile);
        etOTP = view.findViewById(R.id.etOTP);
        btnReset = view.findViewById(R.id.btnReset);
        btnChangeMob = view.findViewById(R.id.btnChangeMob);
        etFirmName = view.findViewById(R.id.etFirmName);
        etFirstName = view.findViewById(R.id.etFirstName);
        etLastName = view.findViewById(R.id.etLastName);
        etOnboardMobile  = view.findViewById(R.id.etOnboardMobile);
        etEmail = view.findViewById(R.id.etEmail);
        spGender = view.findViewById(R.id.spGender);
        etAddress = view.findViewById(R.id.etAddress);
        etCity = view.findViewById(R.id.etCity);
        sState = view.findViewById(R.id.sState);
        etPincode = view.findViewById(R.id.etPincode);
        etAadhaar = view.findViewById(R.id.etAadhaar);
        etPanNo = view.findViewById(R.id.etPanNo);
        etPanName = view.findViewById(R.id.etPanName);
        tvDOB = view.findViewById(R.id.tvDOB);
        txtTimer = view.findViewById(R.id.txtTimer);
        tvVerifyTrans = view.findViewById(R.id.tvVerifyTrans);
        llTrnProgress = view.findViewById(R.id.llTrnProgress);
        tvMobileNumber = view.findViewById(R.id.tvMobileNumber);
        tvAmount = view.findViewById(R.id.tvAmount);
        imgQrCode = view.findViewById(R.id.imgQrCode);
        ivClose = view.findViewById(R.id.ivClose);
        btnQrSubmit = view.findViewById(R.id.btnQrSubmit);
        btnGenerateNew = view.findViewById(R.id.btnGenerateNew);

        etAmount = view.findViewById(R.id.etAmount);
        etMobile = view.findViewById(R.id.etMobile);
        btnGenerateQr = view.findViewById(R.id.btnGenerate);

        // On every page except INPUT a confirmation dialog is shown first and only Confirm
        // dismisses the sheet; on INPUT the sheet closes immediately.
        ivClose.setOnClickListener(v -> {
            if(currentType != BottomSheetType.INPUT){
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setTitle("Confirm Close!");
                builder.setMessage("Are you sure, you want to discard the changes?");
                builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
                // The listener is empty because the AlertDialog closes itself when a button is
                // pressed, leaving the bottom sheet open.
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }else {
                dismiss();
            }
        });

        // The calendar is taken once when the views are bound, so the date picker opens on that
        // day each time rather than on a date picked earlier.
        final Calendar c = Calendar.getInstance();
        tvDOB.setOnClickListener(v -> new DatePickerDialog(
                requireActivity(), (datePicker, year, month, day) -> {
                    // A fresh Calendar receives the picked year, month and day; DatePicker and
                    // Calendar both count months from 0, so month passes straight through, e.g.
                    // picking 5 March 1990 gives month 2 and formats as "05-03-1990".
                    final Calendar c1 = Calendar.getInstance();

                    c1.set(Calendar.YEAR, year);
                    c1.set(Calendar.MONTH, month);
                    c1.set(Calendar.DAY_OF_MONTH, day);

                    // The dd-MM-yyyy text is what checkValidation tests for emptiness and what
                    // submitOnboardingRequest sends as PANDOB.
                    tvDOB.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(c1.getTime()));

                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
                .show());
    }

    /**
     * Prefills the onboarding form from ResponseString; the "" prefix turns each value into a
     * String, so a null result would appear in the field as the text null.
     */
    private void initData(){
        etFirmName.setText(""+ResponseString.getFirm());
        etFirstName.setText(""+ResponseString.getFirstName());
        etLastName.setText(""+ResponseString.getLastName());
        etOnboardMobile.setText(""+ResponseString.getMobno());
        etEmail.setText(""+ResponseString.getFirmEmail());
        etAddress.setText(""+ResponseString.getFirmAddress());
        etCity.setText(""+ResponseString.getFirmCity());
        etPincode.setText(""+ResponseString.getPincode());
        etAadhaar.setText(""+ResponseString.getAadharNo());
        etPanNo.setText(""+ResponseString.getPanCardNo());

        // Load state list and preselect the user's state
        stateArray = basePage.GetStateList(requireActivity(), DatabaseHelper.sqtable_StateInfo);
        // The state list comes from the local state table, and the same list backs the adapter, so
        // spinner positions index stateArray directly in submitOnboardingRequest.
        stateAdapter = new SPStateAdapter(requireActivity(), R.layout.listview_raw, stateArray);
        sState.setAdapter(stateAdapter);
        // Selects the first state whose ID equals the user's state ID; with no match the spinner
        // keeps its default first position.
        for(int i = 0; i < stateArray.size(); i++){
            if(stateArray.get(i).getStateID() == ResponseString.getStateID()) {
                sState.setSelection(i);
                break;
            }
        }

        // Gender labels are shown in genderArray order so the selected position also indexes
        // genderCodeArray.
        SpinnerAdapter genderAdapter = new SpinnerAdapter(requireActivity(), R.layout.listview_raw, R.id.desc, new ArrayList<>(Arrays.asList(genderArray)));
        spGender.setAdapter(genderAdapter);

    }

    /**
     * Checks the fields top to bottom and stops at the first one that is empty after trimming,
     * giving it an error and focus; only emptiness is tested, so for example a five-character
     * pincode passes, and the spinners are not checked.
     */
    private boolean checkValidation(){

        if(etFirmName.getText().toString().trim().isEmpty()){
            etFirmName.setError("Please fill the required details");
            etFirmName.requestFocus();
            return false;
        }
        if(etFirstName.getText().toString().trim().isEmpty()){
            etFirstName.setError("Please fill the required details");
            etFirstName.requestFocus();
            return false;
        }
        if(etLastName.getText().toString().trim().isEmpty()){
            etLastName.setError("Please fill the required details");
            etLastName.requestFocus();
            return false;
        }
        if(etOnboardMobile.getText().toString().trim().isEmpty()){
            etOnboardMobile.setError("Please fill the required details");
            etOnboardMobile.requestFocus();
            return false;
        }
        if(etEmail.getText().toString().trim().isEmpty()){
            etEmail.setError("Please fill the required details");
            etEmail.requestFocus();
            return false;
        }
        if(etAddress.getText().toString().trim().isEmpty()){
            etAddress.setError("Please fill the required details");
            etAddress.requestFocus();
            return false;
        }
        if(etCity.getText().toString().trim().isEmpty()){
            etCity.setError("Please fill the required details");
            etCity.requestFocus();
            return false;
        }
        if(etPincode.getText().toString().trim().isEmpty()){
            etPincode.setError("Please fill the required details");
            etPincode.requestFocus();
            return false;
        }
        if(etAadhaar.getText().toString().trim().isEmpty()){
            etAadhaar.setError("Please fill the required details");
            etAadhaar.requestFocus();
            return false;
        }
        if(etPanNo.getText().toString().trim().isEmpty()){
            etPanNo.setError("Please fill the required details");
            etPanNo.requestFocus();
            return false;
        }
        if(etPanName.getText().toString().trim().isEmpty()){
            etPanName.setError("Please fill the required details");
            etPanName.requestFocus();
            return false;
        }
        // tvDOB is a TextView filled only by the date picker, so a toast is used instead of a
        // field error.
        if(tvDOB.getText().toString().trim().isEmpty()){
            BasePage.toastValidationMessage(requireActivity(), "Please select date of birth as per pan", R.drawable.error);
            return false;
        }

        return true;
    }
    /* ===================== BOTTOM SHEET SETUP ===================== */

    private void setupBottomSheet() {

        // BottomSheetDialogFragment creates a BottomSheetDialog by default, which is what makes
        // this cast and getBehavior available.
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        if (dialog == null) return;

        BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();

        // Open fully expanded
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Skipping the collapsed state means a downward drag from expanded goes straight to hidden
        // instead of stopping at the peek height.
        behavior.setSkipCollapsed(true);

        // With both flags off, back presses and taps outside do not close the sheet, leaving
        // ivClose and the code paths that call dismiss as the ways out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistering stops payment messages from reaching a sheet whose views are being
        // released, and cancelling the timer stops ticks from writing to txtTimer after this
        // point.
        PaymentEventManager.getInstance().unregister();
        QRTimerUtil.cancel();

        // Resets the QR and KYC strings so a later view of this fragment starts without the
        // previous session's QR, PID or device.
        QRSTR= "";QRMSTR= "";QREXP= "";QREXPDATE= "";
        TMODE= "";TOTALAMT= "";pidWadh = "";refKey = "";RDCI = "";RD_PACKAGE = "";

        // Drops these view references so the released view tree is not kept alive;
        // generateAndShowQr checks imgQrCode for null for the same reason.
        viewFlipper  = null;
        spinnerKycType = null;
        spinnerDevice = null;
        layoutDeviceSpinner = null;
        btnCapture = null;
        tvMobileNumber = null;
        tvAmount  = null;
         imgQrCode = null;
         llTrnProgress = null;
         btnQrSubmit = null;
         etAmount = null;
         etMobile = null;
         btnGenerateQr = null;
         ivClose = null;


    }

    /* ===================== RENDER ===================== */

    public void switchTo(BottomSheetType type) {
        // Public so response callbacks and the host can move between pages; setting currentType
        // before rendering keeps the ivClose confirmation check matched to the visible page.
        currentType = type;
        renderView(type);
    }

    private void renderView(BottomSheetType type) {

        // Each page method re-attaches its click listeners; setOnClickListener replaces any
        // earlier listener, so returning to a page does not stack handlers.
        switch (type) {

            case ONBOARD:
                showOnboardingView();
                break;

            case KYC:
                showKycView();
                break;

            case INPUT:
                showInputView();
                break;

            case QR:
                showQrView();
                break;
            case CHANGE_MOB:
                showChangeMobView();
                break;
        }
    }

    /* ===================== ONBOARDING ===================== */

    private void showOnboardingView() {
        // Filled once a view: coming back from the change of mobile number keeps what was typed
        if (sState.getAdapter() == null) initData();
        // Child 0 is the onboarding form.
        viewFlipper.setDisplayedChild(0);
        // Validation runs first and only a fully filled form reaches submitOnboardingRequest.
        btnSubmit.setOnClickListener(v -> {
            if(!checkValidation()){
                return;
            }
            submitOnboardingRequest();
        });
        // Moves to the change-mobile page; the onboarding fields stay filled because initData is
        // skipped once the state adapter exists.
        btnChangeMob.setOnClickListener(v -> switchTo(BottomSheetType.CHANGE_MOB));
    }

    private void showChangeMobView(){
        // Child 4 is the change-mobile page; the current onboarding mobile is copied into the
        // old-number field each time the page is shown.
        viewFlipper.setDisplayedChild(4);
        etOldMob.setText(""+etOnboardMobile.getText().toString().trim());

        // Returning to ONBOARD re-renders the form without reloading it, so typed values are kept.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchTo(BottomSheetType.ONBOARD);
            }
        });

        // One button drives two stages: while etOTP is hidden it starts the change and requests an
        // OTP; after a successful initiate makes etOTP visible, the same button submits the OTP.
        // Both numbers must be exactly 10 characters after trimming; only the length is checked.
        btnChangeMobSubmit.setOnClickListener(v -> {
            if(etOldMob.getText().toString().trim().isEmpty()){
                etOldMob.setError("Please enter Old Mobile No. Linked With PAN");
                return;
            }
            if(etOldMob.getText().toString().trim().length() != 10){
                etOldMob.setError("Please enter valid Old Mobile No. Linked With PAN");
                return;
            }

            if(etNewMob.getText().toString().trim().isEmpty()){
                etNewMob.setError("Please enter New Mobile No. Linked With Aadhaar");
                return;
            }
            if(etNewMob.getText().toString().trim().length() != 10){
                etNewMob.setError("Please enter valid New Mobile No. Linked With Aadhaar");
                return;
            }

            // The OTP field's visibility is the stage flag: visible means an initiate has
            // succeeded and the reference values are set.
            if(etOTP.getVisibility() == View.VISIBLE){
                if(etOTP.getText().toString().trim().isEmpty()){
                    etOTP.setError("Please enter OTP");
                    return;
                }
                submitChangeMobReq();
            }else {
                // Clearing first means an initiate that fails leaves no reference values from an
                // earlier round behind.
                agentID= "";
                agentCode= "";
                changeMobRefNo= "";
                hashValue= "";
                initChangeMobReq();
            }
        });
        // Returns to the first stage: hides the OTP field and this button, clears the agent and
        // reference values, and unlocks both numbers so they can be edited and initiated again.
        btnReset.setOnClickListener(v -> {

            etOTP.setVisibility(View.GONE);
            btnReset.setVisibility(View.GONE);

            agentID= "";
            agentCode= "";
            changeMobRefNo= "";

            etNewMob.setEnabled(true);
            etOldMob.setEnabled(true);
        });
    }

    /* ===================== KYC ===================== */

    private void showKycView() {
        // Child 1 is the KYC page; the spinners are rebuilt with fresh adapters each time the page
        // is shown.
        viewFlipper.setDisplayedChild(1);
        setupKycSpinners();

        // For Fingerprint (position 0) the selected device package is passed to the host; for Face
        // the argument is null, which the interface marks @Nullable. The host is expected to
        // return the captured data through onFingerCapture.
        btnCapture.setOnClickListener(v ->
                listener.onCaptureFinger(
                        spinnerKycType.getSelectedItemPosition() == 0
                                ? RD_PACKAGE
                                : null
                )
        );
    }

    private void setupKycSpinners() {

        // KYC Type Spinner
        ArrayAdapter<String> kycAdapter = new ArrayAdapter<>(
                requireContext(),
                android.R.layout.simple_spinner_dropdown_item,
                kycTypes
        );
        // The KYC type order here must match kycTypesID, because submitKYCRequest indexes that
        // list with this spinner's position.
        spinnerKycType.setAdapter(kycAdapter);

        spinnerKycType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Only Fingerprint needs a capture device, so the device row is shown for position
                // 0 and hidden for Face.
                boolean showDevice = position == 0; // Fingerprint
                layoutDeviceSpinner.setVisibility(
                        showDevice ? View.VISIBLE : View.GONE
                );
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Device Spinner
        ArrayAdapter<String> deviceAdapter = new ArrayAdapter<>(
                requireContext(),
                android.R.layout.simple_spinner_dropdown_item,
                devices
        );
        // The device list order here must match devicesPackage, because the selection listener
        // indexes it with the same position.
        spinnerDevice.setAdapter(deviceAdapter);

        spinnerDevice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection overwrites RD_PACKAGE, so the value passed to onCaptureFinger is
                // the device chosen most recently.
                RD_PACKAGE = devicesPackage.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    // getters
    public String getRdPackage() { return RD_PACKAGE; }
    /**
     * getWadh and getRefKey return the values stored by setKYCData, and getRdPackage returns the
     * current device package.
     */
    public String getWadh() { return pidWadh; }
    public String getRefKey() { return refKey; }

    /**
     * Host callback after capture: stores the PID data and sends the KYC request at once, so the
     * KYC type selected at that moment is what goes into KYCTYP.
     */
    public void onFingerCapture (String pidData) {
        this.RDCI = pidData;
        submitKYCRequest();
    }

    /* ===================== INPUT ===================== */

    private void showInputView() {

        // Child 2 is the customer mobile and amount form.
        viewFlipper.setDisplayedChild(2);

        // Checks run in order: mobile present, mobile exactly 10 characters, amount present, then
        // amount range and step; the first failure shows a toast and stops. Worked cases: 50 fails
        // the minimum, 5100 fails the maximum, 250 fails the step since 250 % 100 is 50, while
        // 1500 and 5000 pass.
        btnGenerateQr.setOnClickListener(v -> {

            if (etMobile.getText().toString().trim().isEmpty()) {
                BasePage.toastValidationMessage(
                        requireActivity(),
                        "Please enter mobile number", R.drawable.error
                );
                return;
            }

            if (etMobile.getText().toString().trim().length() != 10) {
                BasePage.toastValidationMessage(
                        requireActivity(),
                        "Please enter valid mobile number", R.drawable.error
                );
                return;
            }

            if (etAmount.getText().toString().trim().isEmpty()) {
                BasePage.toastValidationMessage(
                        requireActivity(),
                        "Please enter amount", R.drawable.error
                );
                return;
            }

            try {
                // parseDouble throws NumberFormatException for text such as "1.2.3"; the catch
                // below shows the exception message instead.
                double amount = Double.parseDouble(etAmount.getText().toString().trim());

                if (amount > 5000) {
                    BasePage.toastValidationMessage(
                            requireActivity(),
                            "The maximum QR limit is ₹5,000", R.drawable.error
                    );
                    return;
                }else  if (amount < 100) {
                    BasePage.toastValidationMessage(
                            requireActivity(),
                            "The minimum QR limit is ₹100", R.drawable.error
                    );
                    return;
                }else if (amount % 100 != 0) {
                    BasePage.toastValidationMessage(
                            requireActivity(),
                            "Transaction allowed such as ₹100, ₹300, ₹1,500, ₹3,000, etc. Custom amounts like ₹210, ₹250, ₹1,230, or any other non-supported values are not allowed.", R.drawable.error
                    );
                    return;
                }

            } catch (Exception e) {
                BasePage.toastValidationMessage(
                        requireActivity(),
                        e.getMessage(), R.drawable.error
                );
                e.printStackTrace();
                return;
            }

            // All validation passed
            generateQRCode(
                    etMobile.getText().toString().trim(),
                    etAmount.getText().toString().trim()
            );
        });
    }

    /* ===================== QR ===================== */

    private void showQrView() {

        // Registration must come before the QR is shown so payment messages reach
        // onPaymentNotification; generateQRCode unregisters any earlier registration before
        // switching here.
        PaymentEventManager.getInstance().register(this);

        viewFlipper.setDisplayedChild(3);
        // Shows the typed customer mobile with the "+91 " prefix.
        tvMobileNumber.setText("+91 "+etMobile.getText().toString().trim());
        // The server's TOTALAMT is preferred; optString returns "" when it is missing, and then
        // the typed amount is shown instead.
        tvAmount.setText("₹"+(TOTALAMT.isEmpty() ? etAmount.getText() : TOTALAMT));

        // The QR is drawn from QRSTR with the app icon as logo; a null bitmap only shows a toast
        // and leaves the image view unchanged.
        Bitmap qrBitmap = QRCodeGeneratorJava.generateQRCodeWithLogo(requireActivity(), QRSTR, R.drawable.icon); // your logo resource
        // Visibility is reset because an earlier expiry may have hidden the image and timer and
        // shown the progress row.
        llTrnProgress.setVisibility(View.GONE);
        txtTimer.setVisibility(View.VISIBLE);
        if (qrBitmap != null) {
            // Display QR in ImageView
            imgQrCode.setVisibility(View.VISIBLE);
            imgQrCode.setImageBitmap(qrBitmap);

        } else {
            Toast.makeText(requireActivity(), "Failed to generate QR Code", Toast.LENGTH_SHORT).show();
        }

        // QREXP must be a whole number, since Long.parseLong throws for empty or non-numeric text;
        // the timer calls onQRExpired, then onWaitingTick repeatedly, then onFinished.
        QRTimerUtil.startQRCountdown(QREXPDATE, Long.parseLong(QREXP),  txtTimer,new QRTimerUtil.TimerListener() {
            @Override
            public void onQRExpired() {
                // After expiry the QR is hidden and the progress row shown; payment messages can
                // still arrive while the sheet stays registered.
                llTrnProgress.setVisibility(View.VISIBLE);
                imgQrCode.setVisibility(View.GONE);
                txtTimer.setVisibility(View.GONE);

            }

            @Override
            public void onWaitingTick(String remainingTime) {

                // Tick text goes to tvVerifyTrans inside the progress row made visible by
                // onQRExpired.
                tvVerifyTrans.setText("Please perform transaction within\n\nremaining time: " + remainingTime);

            }

            @Override
            public void onFinished() {
                // After the waiting time ends, tapping OK performs the same reset as
                // btnGenerateNew and returns to the input page.
                BasePage.toastValidationMessage(requireActivity(), "Transaction verification failed", R.drawable.error, new BasePage.OnOkClickListener() {
                    @Override
                    public void onOkClick() {
                        PaymentEventManager.getInstance().unregister();
                        QRTimerUtil.cancel();
                        // Emptying the QR strings means a later QR page cannot show stale values
                        // from this session.
                        QRSTR= "";QRMSTR= "";QREXP= "";QREXPDATE= "";TMODE= "";TOTALAMT= "";//Empty Global Vars

                        tvMobileNumber.setText("");
                        tvAmount.setText("");
                        etMobile.getText().clear();
                        etAmount.getText().clear();
                        imgQrCode.setImageDrawable(requireActivity().getDrawable(R.drawable.imagenotavailable));
                        switchTo(BottomSheetType.INPUT);
                    }
                });
            }
        });

        // Abandons the current QR: stops listening for payments, cancels the timer, clears the QR
        // fields, both inputs and the image, then returns to the input page for a fresh request.
        btnGenerateNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PaymentEventManager.getInstance().unregister();
                QRTimerUtil.cancel();
                QRSTR= "";QRMSTR= "";QREXP= "";QREXPDATE= "";TMODE= "";TOTALAMT= "";//Empty Global Vars

                tvMobileNumber.setText("");
                tvAmount.setText("");
                etMobile.getText().clear();
                etAmount.getText().clear();
                imgQrCode.setImageDrawable(requireActivity().getDrawable(R.drawable.imagenotavailable));
                switchTo(BottomSheetType.INPUT);
            }
        });

        // Opens QRSTR as an ACTION_VIEW URI through a chooser; the selected app's result returns
        // to onActivityResult with request code 121.
        btnQrSubmit.setOnClickListener(v -> {

            Intent upiIntent = new Intent(Intent.ACTION_VIEW);
            upiIntent.setData(Uri.parse(QRSTR));

            Intent chooser = Intent.createChooser(upiIntent, "Pay with any UPI app");
            try {
                startActivityForResult(chooser, 121);
            } catch (Exception e) {
                Toast.makeText(requireActivity(), "No UPI app found on this device.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 121 is handled; a null Intent becomes a null response, which
        // handleUpiResponse treats as failed or cancelled.
        if (requestCode == 121) handleUpiResponse(data != null ? data.getStringExtra("response") : null);
    }
    public void handleUpiResponse(String response) {
        // Success is either "success" in any letter case anywhere in the text or the exact text
        // "Status=00"; for example "Status=SUCCESS" passes through lowercasing, while
        // "Status=FAILURE" does not. A success dismisses the sheet; anything else only shows a
        // toast.
        if (response != null && (response.toLowerCase().contains("success") || response.contains("Status=00"))) {
            // Payment Success
            Toast.makeText(requireActivity(), "Transaction Successful!", Toast.LENGTH_LONG).show();
            dismiss();
        } else {
            // Payment Failed or Cancelled
            Toast.makeText(requireActivity(), "Transaction Failed Or Cancelled", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Encodes qrString into an 800 by 800 matrix on a new thread, copies it pixel by pixel into a
     * bitmap, then posts the result to imgQrCode with a 600 ms fade-in.
     */
    private void generateAndShowQr(String qrString) {
        new Thread(() -> {
            try {
                QRCodeWriter writer = new QRCodeWriter();
                BitMatrix matrix = writer.encode(
                        qrString,
                        BarcodeFormat.QR_CODE,
                        800,
                        800
                );

                // RGB_565 uses two bytes per pixel, half of ARGB_8888, which is enough for pure
                // black and white.
                Bitmap bitmap = Bitmap.createBitmap(800, 800, Bitmap.Config.RGB_565);
                for (int x = 0; x < 800; x++) {
                    for (int y = 0; y < 800; y++) {
                        // A set matrix cell is a dark module, drawn black; every other cell is
                        // white.
                        bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }

                // Checked twice: once before posting, and again inside the posted runnable because
                // onDestroyView may null the field between posting and running.
                if (imgQrCode != null) {
                    imgQrCode.post(() -> {
                        if (imgQrCode == null) return;

                        imgQrCode.setImageBitmap(bitmap);
                        imgQrCode.setAlpha(0f);
                        imgQrCode.animate()
                                .alpha(1f)
                                .setDuration(600)
                                .start();
                    });
                }

            } catch (WriterException e) {
                e.printStackTrace();
                BasePage.toastValidationMessage(requireActivity(), "Failed to generate QR\nReason :"+e.getMessage(), R.drawable.error);
            }
        }).start();
    }


    /* ===================== SOAP REQUESTS ===================== */

    private void submitKYCRequest(){
        // Sends the KYC request only when a connection is present; offline nothing is sent and no
        // message is shown. The request carries the logged-in user's mobile and SMS password, the
        // PID from RDCI, the KYC type code and the location.
        try {
            if (BasePage.isInternetConnected(requireActivity())) {
                BasePage.showProgressDialog(requireActivity());
                String PURPOSE = "NPPUK";
                String task = "NPP_UPIATMKYC";
                String req = "<MRREQ><REQTYPE>" + PURPOSE + "</REQTYPE><MOBILENO>"
                        + ResponseString.getMobno() + "</MOBILENO><SMSPWD>"
                        + ResponseString.getSmspwd() + "</SMSPWD><PID>"
                        + RDCI + "</PID><KYCTYP>"+kycTypesID.get(spinnerKycType.getSelectedItemPosition())+"</KYCTYP><LT>"
                        + ResponseString.getLatitude() + "</LT><LG>"
                        + ResponseString.getLongitude() + "</LG><GAC>"+ResponseString.getAccuracy()+"</GAC></MRREQ>";

                // soapRequestdata wraps the MRREQ XML for the named task, and the result is posted
                // as a raw body with the SOAP 1.2 content type.
                String finalRequest = BasePage.soapRequestdata(req, task);
                AndroidNetworking.post(CommonSettingGeSe.getURL() + "AppService.asmx")
                        .setContentType("application/soap+xml")
                        .addByteBody(finalRequest.getBytes())
                        .setTag(task)
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                Log.d( "KYC_SUB", response);
                                //response code here
                                if (!response.isEmpty()) {
                                    try {
                                        BasePage.closeProgressDialog();
                                        // The JSON sits inside the SOAP reply, so the text from
                                        // the first { to the last } is cut out, e.g. a reply
                                        // holding {"MRRESP":{...}} yields that object; with no
                                        // braces substring throws and the catch shows the common
                                        // error.
                                        String jsonString = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                        JSONObject jsonObject = new JSONObject(jsonString);
                                        Log.d( "KYC_SUB", "" + jsonObject);
                                        jsonObject = jsonObject.getJSONObject("MRRESP");

                                        // STCODE 0 is success and STMSG is a message string;
                                        // tapping OK on the success dialog tells the host
                                        // onboarding is complete.
                                        if (jsonObject.getInt("STCODE") == 0) {
                                           BasePage.toastValidationMessage(requireActivity(), jsonObject.getString("STMSG"), R.drawable.success, new BasePage.OnOkClickListener() {
                                               @Override
                                               public void onOkClick() {
                                                   listener.onOnboardCompleted();
                                               }
                                           });
                                        } else {
                                            BasePage.toastValidationMessage(requireActivity(), jsonObject.getString("STMSG"), R.drawable.error);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        BasePage.toastValidationMessage(requireActivity(), getResources().getString(R.string.common_error), R.drawable.error);
                                    }
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                // A nonzero code means the server answered with an error status;
                                // zero means a connection, parse or cancellation error. Both only
                                // log here, then close the progress dialog and show the common
                                // error.
                                if (anError.getErrorCode() != 0) {
                                    // received error from server
                                    // error.getErrorCode() - the error code from server
                                    // error.getErrorBody() - the error body from server
                                    // error.getErrorDetail() - just an error detail

                                    Log.d("KYC_SUB", "onError errorCode : " + anError.getErrorCode());
                                    Log.d("KYC_SUB", "onError errorBody : " + anError.getErrorBody());
                                    Log.d("KYC_SUB", "onError errorDetail : " + anError.getErrorDetail());

                                } else {
                                    // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                                    Log.d("KYC_SUB", "onError errorDetail : " + anError.getErrorDetail());
                                }

                                 BasePage.closeProgressDialog();
                                BasePage.toastValidationMessage(requireActivity(), getResources().getString(R.string.common_error), R.drawable.error);
                            }
                        });
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the onboarding request; every typed value passes through htmlEncode so characters
     * like & or < cannot break the XML, e.g. "A&B Stores" is sent as "A&amp;B Stores". Gender goes
     * as its one-letter code and state as its numeric ID.
     */
    private void submitOnboardingRequest(){
        try {
            if (BasePage.isInternetConnected(requireActivity())) {
                BasePage.showProgressDialog(requireActivity());
                String PURPOSE = "NPPUAMO";
                String task = "NPP_UPIATMMerchantOnboard";

                // The state spinner's position indexes stateArray because initData built the
                // adapter from that same list.
                StateData stateItem = stateArray.get(sState.getSelectedItemPosition());
                String req = "<MRREQ><REQTYPE>" + PURPOSE + "</REQTYPE><MOBILENO>"
                        + ResponseString.getMobno() + "</MOBILENO><SMSPWD>"
                        + ResponseString.getSmspwd() + "</SMSPWD><FNAME>"
                        + TextUtils.htmlEncode(etFirstName.getText().toString().trim()) + "</FNAME><LNAME>"
                        + TextUtils.htmlEncode(etLastName.getText().toString().trim()) + "</LNAME><GEN>"
                        + genderCodeArray[spGender.getSelectedItemPosition()] + "</GEN><MNO>"
                        + TextUtils.htmlEncode(etOnboardMobile.getText().toString().trim()) + "</MNO><FRNM>"
                        + TextUtils.htmlEncode(etFirmName.getText().toString().trim()) + "</FRNM><ADD>"
                        + TextUtils.htmlEncode(etAddress.getText().toString().trim()) + "</ADD><STTID>"
                        + stateItem.getStateID() + "</STTID><CITY>"
                        + TextUtils.htmlEncode(etCity.getText().toString().trim()) + "</CITY><PCODE>"
                        + TextUtils.htmlEncode(etPincode.getText().toString().trim()) + "</PCODE><ANO>"
                        + TextUtils.htmlEncode(etAadhaar.getText().toString().trim()) + "</ANO><PAN>"
                        + TextUtils.htmlEncode(etPanNo.getText().toString().trim()) + "</PAN><PANNM>"
                        + TextUtils.htmlEncode(etPanName.getText().toString().trim()) + "</PANNM><PANDOB>"
                        + TextUtils.htmlEncode(tvDOB.getText().toString().trim()) + "</PANDOB><EML>"
                        + TextUtils.htmlEncode(etEmail.getText().toString().trim()) + "</EML><LT>"
                        + ResponseString.getLatitude() + "</LT><LG>"
                        + ResponseString.getLongitude() + "</LG><GAC>"+ResponseString.getAccuracy()+"</GAC></MRREQ>";

                String finalRequest = BasePage.soapRequestdata(req, task);
                AndroidNetworking.post(CommonSettingGeSe.getURL() + "AppService.asmx")
                        .setContentType("application/soap+xml")
                        .addByteBody(finalRequest.getBytes())
                        .setTag(task)
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                Log.d( "KYC_SUB", response);
                                //response code here
                                if (!response.isEmpty()) {
                                    try {
                                        BasePage.closeProgressDialog();
                                        String jsonString = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                        JSONObject jsonObject = new JSONObject(jsonString);
                                        Log.d( "KYC_SUB", "" + jsonObject);
                                        jsonObject = jsonObject.getJSONObject("MRRESP");

                                        if (jsonObject.getInt("STCODE") == 0) {
                                            BasePage.toastValidationMessage(requireActivity(), jsonObject.getString("STMSG"), R.drawable.success, new BasePage.OnOkClickListener() {
                                                @Override
                                                public void onOkClick() {
                                                    // The success path reports completion only when a
                                                    // listener has been set.
                                                    if(listener != null) {
                                                        listener.onOnboardCompleted();
                                                    }
                                                }
                                            });
                                        } else {
                                            BasePage.toastValidationMessage(requireActivity(), jsonObject.getString("STMSG"), R.drawable.error);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        BasePage.toastValidationMessage(requireActivity(), getResources().getString(R.string.common_error), R.drawable.error);
                                    }
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                if (anError.getErrorCode() != 0) {
                                    // received error from server
                                    // error.getErrorCode() - the error code from server
                                    // error.getErrorBody() - the error body from server
                                    // error.getErrorDetail() - just an error detail

                                    Log.d("KYC_SUB", "onError errorCode : " + anError.getErrorCode());
                                    Log.d("KYC_SUB", "onError errorBody : " + anError.getErrorBody());
                                    Log.d("KYC_SUB", "onError errorDetail : " + anError.getErrorDetail());

                                } else {
                                    // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                                    Log.d("KYC_SUB", "onError errorDetail : " + anError.getErrorDetail());
                                }

                                BasePage.closeProgressDialog();
                                BasePage.toastValidationMessage(requireActivity(), getResources().getString(R.string.common_error), R.drawable.error);
                            }
                        });
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the mobile change with the new and old numbers; on success the reply carries the
     * agent and reference values and the page moves to its OTP stage.
     */
    private void initChangeMobReq(){
        try {
            if (BasePage.isInternetConnected(requireActivity())) {
                BasePage.showProgressDialog(requireActivity());
                String PURPOSE = "NPPUACMI";
                String task = "NPP_UPIATMChangeMNoInitiate";

                String req = "<MRREQ><REQTYPE>" + PURPOSE + "</REQTYPE><MOBILENO>"
                        + ResponseString.getMobno() + "</MOBILENO><SMSPWD>"
                        + ResponseString.getSmspwd() + "</SMSPWD><NMNO>"
                        + TextUtils.htmlEncode(etNewMob.getText().toString().trim()) + "</NMNO><OMNO>"
                        + TextUtils.htmlEncode(etOldMob.getText().toString().trim()) + "</OMNO><LAT>"
                        + ResponseString.getLatitude() + "</LAT><LONG>"
                        + ResponseString.getLongitude() + "</LONG></MRREQ>";

                String finalRequest = BasePage.soapRequestdata(req, task);
                AndroidNetworking.post(CommonSettingGeSe.getURL() + "AppService.asmx")
                        .setContentType("application/soap+xml")
                        .addByteBody(finalRequest.getBytes())
                        .setTag(task)
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                Log.d( "KYC_SUB", response);
                                //response code here
                                if (!response.isEmpty()) {
                                    try {
                                        BasePage.closeProgressDialog();
                                        String jsonString = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                        JSONObject jsonObject = new JSONObject(jsonString);
                                        Log.d( "KYC_SUB", "" + jsonObject);
                                        jsonObject = jsonObject.getJSONObject("MRRESP");

                                        if (jsonObject.getInt("STCODE") == 0) {
                                            // On success STMSG holds an object with AGTID, AGTCD,
                                            // REFKEY and HASH; optString returns "" for any that
                                            // are missing. On failure STMSG is read as a message
                                            // string instead.
                                            jsonObject = jsonObject.getJSONObject("STMSG");
                                            agentID= jsonObject.optString("AGTID","");
                                            agentCode= jsonObject.optString("AGTCD","");
                                            changeMobRefNo= jsonObject.optString("REFKEY","");
                                            hashValue= jsonObject.optString("HASH","");

                                            etOTP.setVisibility(View.VISIBLE);
                                            btnReset.setVisibility(View.VISIBLE);
                                            // The numbers are locked so the OTP is sent for the
                                            // same pair that was initiated; btnReset unlocks them.
                                            etNewMob.setEnabled(false);
                                            etOldMob.setEnabled(false);

                                            Toast.makeText(requireActivity(), "OTP Sent Successfully", Toast.LENGTH_SHORT).show();
                                        } else {
                                            BasePage.toastValidationMessage(requireActivity(), jsonObject.getString("STMSG"), R.drawable.error);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        BasePage.toastValidationMessage(requireActivity(), getResources().getString(R.string.common_error), R.drawable.error);
                                    }
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                if (anError.getErrorCode() != 0) {
                                    // received error from server
                                    // error.getErrorCode() - the error code from server
                                    // error.getErrorBody() - the error body from server
                                    // error.getErrorDetail() - just an error detail

                                    Log.d("KYC_SUB", "onError errorCode : " + anError.getErrorCode());
                                    Log.d("KYC_SUB", "onError errorBody : " + anError.getErrorBody());
                                    Log.d("KYC_SUB", "onError errorDetail : " + anError.getErrorDetail());

                                } else {
                                    // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                                    Log.d("KYC_SUB", "onError errorDetail : " + anError.getErrorDetail());
                                }

                                BasePage.closeProgressDialog();
                                BasePage.toastValidationMessage(requireActivity(), getResources().getString(R.string.common_error), R.drawable.error);
                            }
                        });
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Completes the mobile change by sending both numbers with the OTP plus the REFKEY and HASH
     * saved by initChangeMobReq.
     */
    private void submitChangeMobReq(){

        try {
            if (BasePage.isInternetConnected(requireActivity())) {
                BasePage.showProgressDialog(requireActivity());
                String PURPOSE = "NPPUACM";
                String task = "NPP_UPIATMChangeMobileNo";

                String req = "<MRREQ><REQTYPE>" + PURPOSE + "</REQTYPE><MOBILENO>"
                        + ResponseString.getMobno() + "</MOBILENO><SMSPWD>"
                        + ResponseString.getSmspwd() + "</SMSPWD><NMNO>"
                        + TextUtils.htmlEncode(etNewMob.getText().toString().trim()) + "</NMNO><OMNO>"
                        + TextUtils.htmlEncode(etOldMob.getText().toString().trim()) + "</OMNO><REFKEY>"
                        + changeMobRefNo + "</REFKEY><OTP>"
                        + TextUtils.htmlEncode(etOTP.getText().toString().trim()) + "</OTP><HASH>"
                        + hashValue + "</HASH><LAT>"
                        + ResponseString.getLatitude() + "</LAT><LONG>"
                        + ResponseString.getLongitude() + "</LONG></MRREQ>";

                String finalRequest = BasePage.soapRequestdata(req, task);
                AndroidNetworking.post(CommonSettingGeSe.getURL() + "AppService.asmx")
                        .setContentType("application/soap+xml")
                        .addByteBody(finalRequest.getBytes())
                        .setTag(task)
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                Log.d( "KYC_SUB", response);
                                //response code here
                                if (!response.isEmpty()) {
                                    try {
                                        BasePage.closeProgressDialog();
                                        String jsonString = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                        JSONObject jsonObject = new JSONObject(jsonString);
                                        Log.d( "KYC_SUB", "" + jsonObject);
                                        jsonObject = jsonObject.getJSONObject("MRRESP");

                                        if (jsonObject.getInt("STCODE") == 0) {
                                            BasePage.toastValidationMessage(requireActivity(), jsonObject.getString("STMSG"), R.drawable.success, new BasePage.OnOkClickListener() {
                                                @Override
                                                public void onOkClick() {
                                                    // After OK the sheet returns to onboarding and the
                                                    // new number replaces the onboarding mobile;
                                                    // showOnboardingView skips initData because the
                                                    // state adapter already exists, so this text and the
                                                    // other typed fields are not overwritten.
                                                    switchTo(BottomSheetType.ONBOARD);
                                                    agentID= "";agentCode= "";changeMobRefNo= "";hashValue= "";
                                                    etOnboardMobile.setText(etNewMob.getText().toString().trim());

                                                    etNewMob.getText().clear();
                                                    etOldMob.getText().clear();
                                                    etOTP.getText().clear();
                                                }
                                            });
                                        } else {
                                            BasePage.toastValidationMessage(requireActivity(), jsonObject.getString("STMSG"), R.drawable.error);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        BasePage.toastValidationMessage(requireActivity(), getResources().getString(R.string.common_error), R.drawable.error);
                                    }
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                if (anError.getErrorCode() != 0) {
                                    // received error from server
                                    // error.getErrorCode() - the error code from server
                                    // error.getErrorBody() - the error body from server
                                    // error.getErrorDetail() - just an error detail

                                    Log.d("KYC_SUB", "onError errorCode : " + anError.getErrorCode());
                                    Log.d("KYC_SUB", "onError errorBody : " + anError.getErrorBody());
                                    Log.d("KYC_SUB", "onError errorDetail : " + anError.getErrorDetail());

                                } else {
                                    // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                                    Log.d("KYC_SUB", "onError errorDetail : " + anError.getErrorDetail());
                                }

                                BasePage.closeProgressDialog();
                                BasePage.toastValidationMessage(requireActivity(), getResources().getString(R.string.common_error), R.drawable.error);
                            }
                        });
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests a QR for the customer's mobile and amount; on success any earlier payment
     * registration is dropped, the QR fields are stored and the QR page is shown, which registers
     * again.
     */
    private void generateQRCode(String custMobNum, String amount){
        try {
            if (BasePage.isInternetConnected(requireActivity())) {
                BasePage.showProgressDialog(requireActivity());
                String PURPOSE = "NPPUAGQ";
                String task = "NPP_UPIATMGenerateQR";

                String req = "<MRREQ><REQTYPE>" + PURPOSE + "</REQTYPE><MOBILENO>"
                        + ResponseString.getMobno() + "</MOBILENO><SMSPWD>"
                        + ResponseString.getSmspwd() + "</SMSPWD><CMOBNO>"
                        + TextUtils.htmlEncode(custMobNum) + "</CMOBNO><AMOUNT>"
                        + TextUtils.htmlEncode(amount) + "</AMOUNT><LT>"
                        + ResponseString.getLatitude() + "</LT><LG>"
                        + ResponseString.getLongitude() + "</LG><GAC>"+ResponseString.getAccuracy()+"</GAC></MRREQ>";

                String finalRequest = BasePage.soapRequestdata(req, task);
                AndroidNetworking.post(CommonSettingGeSe.getURL() + "AppService.asmx")
                        .setContentType("application/soap+xml")
                        .addByteBody(finalRequest.getBytes())
                        .setTag(task)
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                Log.d( "GEN_QR-->", response);
                                //response code here
                                if (!response.isEmpty()) {
                                    try {
                                        BasePage.closeProgressDialog();
                                        String jsonString = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                        JSONObject jsonObject = new JSONObject(jsonString);
                                        Log.d( "GEN_QR-->", "" + jsonObject);
                                        jsonObject = jsonObject.getJSONObject("MRRESP");

                                        if (jsonObject.getInt("STCODE") == 0) {
                                            PaymentEventManager.getInstance().unregister();
                                            jsonObject = jsonObject.getJSONObject("STMSG");
                                            // optString without a default returns "" for a missing
                                            // key, so each QR field is empty rather than null when
                                            // the reply leaves it out.
                                            QRSTR= jsonObject.optString("QRSTR");
                                            QRMSTR= jsonObject.optString("QRMSTR");
                                            QREXP= jsonObject.optString("QREXP");
                                            QREXPDATE= jsonObject.optString("QREXPDATE");
                                            TMODE= jsonObject.optString("TMODE");
                                            TOTALAMT= jsonObject.optString("TOTALAMT");

                                            QRSTR = QRSTR.replace("$$", "&");
                                            QRMSTR = QRMSTR.replace("$$", "&");

                                            switchTo(BottomSheetType.QR);
                                        } else {
                                            BasePage.toastValidationMessage(requireActivity(), jsonObject.getString("STMSG"), R.drawable.error);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        BasePage.toastValidationMessage(requireActivity(), getResources().getString(R.string.common_error), R.drawable.error);
                                    }
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                if (anError.getErrorCode() != 0) {
                                    // received error from server
                                    // error.getErrorCode() - the error code from server
                                    // error.getErrorBody() - the error body from server
                                    // error.getErrorDetail() - just an error detail

                                    Log.d( "GEN_QR-->", "onError errorCode : " + anError.getErrorCode());
                                    Log.d( "GEN_QR-->", "onError errorBody : " + anError.getErrorBody());
                                    Log.d( "GEN_QR-->", "onError errorDetail : " + anError.getErrorDetail());

                                } else {
                                    // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                                    Log.d( "GEN_QR-->", "onError errorDetail : " + anError.getErrorDetail());
                                }

                                BasePage.closeProgressDialog();
                                BasePage.toastValidationMessage(requireActivity(), getResources().getString(R.string.common_error), R.drawable.error);
                            }
                        });
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onPaymentNotification(String data) {

        // The work is posted to the UI thread because the text views are touched and the sheet is
        // dismissed; requireActivity throws if the fragment is no longer attached.
        requireActivity().runOnUiThread(() -> {
            // Messages with no amount are ignored and the sheet stays open.
            String rcvAmount = PaymentMessageParser.extractAmount(data);
            boolean isSuccess = PaymentMessageParser.isSuccess(data);
            boolean isFailed  = PaymentMessageParser.isFailed(data);

            if (rcvAmount == null) {
                // Ignore messages without an amount
                return;
            }

            // The reported amount is compared with the typed amount, not TOTALAMT; AmountUtils
            // decides what counts as a match, and a mismatch is ignored.
            if (!AmountUtils.isAmountMatched(
                    etAmount.getText().toString().trim(),
                    rcvAmount
            )) {
                // Amount does not match expected value
                return;
            }

            // dismissAllowingStateLoss closes the sheet even if the activity has already saved its
            // state; the raw message is then shown, with the success icon only when isSuccess and
            // the error icon both for failures and for messages that are neither.
            dismissAllowingStateLoss(); // dismiss only bottom sheet
            if (isSuccess) {
                BasePage.toastValidationMessage(
                        requireActivity(),
                        data,
                        R.drawable.success
                );

            } else if (isFailed) {

                BasePage.toastValidationMessage(
                        requireActivity(),
                        data,
                        R.drawable.error
                );

            } else {

                BasePage.toastValidationMessage(
                        requireActivity(),
                        data,
                        R.drawable.error
                );
            }

        });
    }

    /* ===================== STYLE ===================== */

    @Override
    public int getTheme() {
        // Applies the custom bottom-sheet style to the dialog this fragment creates.
        return R.style.CustomBottomSheetTheme;
    }

    /* ===================== CALLBACK ===================== */

    public interface OnBiometricListener {
        /**
         * rdPackage is the selected device package for fingerprint capture, or null for face; the
         * host returns the capture result through onFingerCapture.
         */
        void onCaptureFinger(@Nullable String rdPackage);

        /**
         * Called from the OK button of the success dialog after either the onboarding or the KYC
         * request returns STCODE 0.
         */
        void onOnboardCompleted();


    }
}
