/*
 * Runs a three-step PIN setup dialog: enter four digits, repeat them, then enter a password, after
 * which the first PIN and the password are submitted. The current step is held in `step`.
 * nextClickListener reads the digit fields for that step and calls setStep, which redraws the
 * dialog for the new step and, on FINALIZE, starts submitPin. submitPin fetches a push token
 * through PortalUtils with a PinSubmitCallback, which posts the registration; its RegisterCallback
 * routes the reply back into handleRegisterResponse. On success the returned PinID is encrypted
 * with the PIN, stored, and the host is notified before the dialog closes.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import models.InputType;
import enums.PinStep;

import app.secure.AppUtils;
import app.secure.CryptoUtils;
import app.secure.PortalUtils;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.view_components.BaseFragment;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;
import selronor.randstad.com.selronor.view_components.UIRSPTInput;

public class PinRegistrationFragment extends BaseFragment {

    private ConstraintLayout rootLayout;
    private TextView messageView;
    private UIRSPTButton nextButton;
    private UIRSPTButton cancelButton;
    private UIRSPTInput pinInput;
    /**
     * Each box holds at most one character, and the PIN is their text joined in order from digit1
     * to digit4.
     */
    private EditText digit1, digit2, digit3, digit4;

    /**
     * firstPin survives from the first step until FINALIZE submits it; secondPin is used only for
     * the equality check.
     */
    private String firstPin = "";
    private String secondPin = "";
    /**
     * Only setStep assigns this; nextClickListener switches on it to decide what the Next button
     * does.
     */
    private PinStep step = PinStep.FIRST_CHECK;

    /**
     * The shown code only ever calls this with true, after the encrypted PinID has been saved.
     */
    public interface OnPinRegisteredListener {
        void onPinRegistered(boolean success);
    }

    /**
     * Clear all digit fields.
     */
    private void clearDigits() {
        digit1.setText("");
        digit2.setText("");
        digit3.setText("");
        digit4.setText("");
    }

    /**
     * Hide the soft keyboard.
     */
    private void hideKeyboard() {
        // The context must be an Activity for this cast to succeed.
        Activity activity = (Activity) context;
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The root layout's window token identifies the window whose keyboard is hidden, so this
        // works only while the layout is attached.
        imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
    }

    /**
     * Submit PIN to server for registration.
     */
    private void submitPin(final String pin, final String password) {
        showLoading();

        // The loading indicator stays until RegisterCallback hides it. The constructor takes the
        // password before the PIN.
        PortalUtils.fetchFirebaseToken(new PinSubmitCallback(this, password, pin));
    }

    /**
     * Setup the 4 digit input fields with auto-focus.
     */
    private void setupDigitInputs() {

        digit1.setCursorVisible(false);
        digit1.setTextSize(40);
        // A LengthFilter of 1 keeps each box to one character, which the four-character check in
        // nextClickListener relies on.
        digit1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});

        digit2.setCursorVisible(false);
        digit2.setTextSize(40);
        digit2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});

        digit3.setCursorVisible(false);
        digit3.setTextSize(40);
        digit3.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});

        digit4.setCursorVisible(false);
        digit4.setTextSize(40);
        digit4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});

        // Gaining focus empties the box, so tapping a filled box replaces its digit instead of
        // adding to it, and the border switches to the selected drawable.
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((EditText) v).setText("");
                    v.setBackground(ContextCompat.getDrawable(context, R.drawable.borderrecsel));
                } else {
                    v.setBackground(ContextCompat.getDrawable(context, R.drawable.borderrec));
                }
            }
        };

        digit1.setOnFocusChangeListener(focusListener);
        digit2.setOnFocusChangeListener(focusListener);
        digit3.setOnFocusChangeListener(focusListener);
        digit4.setOnFocusChangeListener(focusListener);

        digit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                // Focus moves on only when the next box is empty; otherwise entry is treated as
                // finished. For example, with all four boxes filled, tapping digit1 clears it and
                // typing 5 hides the keyboard instead of jumping to the filled digit2.
                if (s.length() == 1 && digit2.getText().length() == 0) {
                    digit2.requestFocus();
                } else if (s.length() == 1) {
                    hideKeyboard();
                    digit1.clearFocus();
                }
            }
        });

        digit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                // Same rule as digit1: move to digit3 only if it is empty, otherwise finish entry.
                if (s.length() == 1 && digit3.getText().length() == 0) {
                    digit3.requestFocus();
                } else if (s.length() == 1) {
                    hideKeyboard();
                    digit2.clearFocus();
                }
            }
        });

        digit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                // Same rule again: move to digit4 only if it is empty, otherwise finish entry.
                if (s.length() == 1 && digit4.getText().length() == 0) {
                    digit4.requestFocus();
                } else if (s.length() == 1) {
                    hideKeyboard();
                    digit3.clearFocus();
                }
            }
        });

        digit4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {

                // The last box has no successor, so any digit typed here ends entry.
                if (s.length() == 1) {
                    digit4.clearFocus();
                    hideKeyboard();
                }
            }
        });

        // initial focus on the first digit and show the keyboard
        digit1.requestFocus();
        // The keyboard is requested for the first box as soon as the inputs are set up.
        showKeyboard(digit1);
    }

    /**
     * Show the soft keyboard for a given view.
     */
    private void showKeyboard(View target) {
        Activity activity = (Activity) context;
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(target, 0);
    }

    /**
     * Advance PIN registration step.
     */
    private void setStep(PinStep newStep) {

        // Each case assigns `step` itself, so passing a step here both records it and updates the
        // dialog.
        switch (newStep) {

            case FIRST_CHECK:
                step = PinStep.FIRST_CHECK;
                // Clearing fires the text watchers with empty text, which moves no focus because
                // they act only on length 1.
                clearDigits();
                pinInput.setVisibility(View.GONE);
                messageView.setText(context.getString(R.string.msgPinEingabe));
                break;

            case SECOND_CHECK:
                step = PinStep.SECOND_CHECK;
                pinInput.setVisibility(View.GONE);
                clearDigits();
                messageView.setText(context.getString(R.string.msgPinEingabeWdh));
                // The first box gets focus again for the repeat entry, since the last entered
                // digit dropped focus.
                digit1.requestFocus();
                showKeyboard(digit1);
                break;

            case PASSWORD_CHECK:
                step = PinStep.PASSWORD_CHECK;
                // The digit boxes are hidden for the rest of the flow; the password field replaces
                // them.
                digit1.setVisibility(View.GONE);
                digit2.setVisibility(View.GONE);
                digit3.setVisibility(View.GONE);
                digit4.setVisibility(View.GONE);
                pinInput.setVisibility(View.VISIBLE);
                pinInput.requestFocus();
                showKeyboard(pinInput);
                messageView.setText(context.getString(R.string.msgPasswordEingabe));
                break;

            case FINALIZE:
                step = PinStep.FINALIZE;
                // firstPin is used because SECOND_CHECK already confirmed it equals secondPin; the
                // password is read from the field when Next is pressed.
                submitPin(firstPin, pinInput.getEtField().getText().toString());
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // With cancelling off, only the cancel button or a successful registration closes the
        // dialog.
        setCancelable(false);
        View view = inflater.inflate(R.layout.partial_pinregistration, container, false);

        rootLayout = view.findViewById(R.id.root_layout);
        messageView = view.findViewById(R.id.txtRegMessage);

        nextButton = view.findViewById(R.id.btnNext);
        nextButton.setOnClickListener(nextClickListener);

        cancelButton = view.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        pinInput = view.findViewById(R.id.uiRSPTInputPin);
        pinInput.setup(context, "", true, true, InputType.SINGLELINE);

        digit1 = view.findViewById(R.id.digit1);
        digit2 = view.findViewById(R.id.digit2);
        digit3 = view.findViewById(R.id.digit3);
        digit4 = view.findViewById(R.id.digit4);

        // The listeners are installed before setStep runs, so its clearDigits already passes
        // through the watchers.
        setupDigitInputs();

        setStep(PinStep.FIRST_CHECK);

        ImageView fingerprint = view.findViewById(R.id.ivFingerPrint);
        // The image is looked up by resource name at run time.
        fingerprint.setImageResource(AppUtils.getDrawableId("bio", context));

        return view;
    }

    /**
     * Created when the fragment is constructed, before onCreateView; the digit fields it uses are
     * read only when Next is clicked, by which time they are assigned.
     */
    View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (step) {

                case FIRST_CHECK:

                    firstPin = digit1.getText().toString() +
                            digit2.getText().toString() +
                            digit3.getText().toString() +
                            digit4.getText().toString();

                    // Since each box holds at most one character, length 4 means every box is
                    // filled; for example "1" + "" + "3" + "4" gives "134", length 3, and the
                    // entry restarts.
                    if (firstPin.length() != 4) {

                        setStep(PinStep.FIRST_CHECK);
                        firstPin = "";
                        secondPin = "";

                        String msg = context.getString(R.string.msgBitteVierstellig);

                        AppUtils.showMessageDialog(context,
                                msg,
                                getString(R.string.strPositiv),
                                getString(R.string.strNegativ),
                                0,
                                true);

                        return;
                    }

                    setStep(PinStep.SECOND_CHECK);

                    break;

                case SECOND_CHECK:

                    secondPin = digit1.getText().toString() +
                            digit2.getText().toString() +
                            digit3.getText().toString() +
                            digit4.getText().toString();

                    // The second entry is not length-checked on its own; because firstPin always
                    // has four characters at this point, a shorter repeat such as "123" against
                    // "1234" fails here and restarts from the first entry.
                    if (!firstPin.equals(secondPin)) {

                        AppUtils.showMessageDialog(context,
                                context.getString(R.string.msgPinUngueltig),
                                getString(R.string.strPositiv),
                                getString(R.string.strNegativ),
                                0,
                                true);

                        setStep(PinStep.FIRST_CHECK);
                        firstPin = "";
                        secondPin = "";

                        return;
                    }

                    setStep(PinStep.PASSWORD_CHECK);

                    break;

                // Both cases submit, and `step` stays FINALIZE after a failed submission, so
                // pressing Next again resends with the current password.
                case FINALIZE:
                case PASSWORD_CHECK:

                    setStep(PinStep.FINALIZE);

                    break;
            }
        }
    };

    /**
     * Handle response from RegisterWebClientPin.
     */
    public void handleRegisterResponse(DefaultResponseObj oDefaultResponseObj, String pin) {

        // Code -1, Code 0 and every other code each get their own branch.
        switch (oDefaultResponseObj.Code) {

            case -1:

                AppUtils.showMessageDialog(context,
                        "Server nicht erreichbar.\nBitte pr\u00fcfen Sie Ihre Internetverbindung und versuchen Sie es sp\u00e4ter erneut.",
                        context.getString(R.string.strPositiv),
                        context.getString(R.string.strNegativ),
                        0,
                        true);

                break;

            case 0:

                JSONObject jsonObj = oDefaultResponseObj.Obj;

                try {

                    // getString throws JSONException when PinID is missing, which lands in the
                    // catch below.
                    String sPinID = jsonObj.getString("PinID");

                    // The PinID is encrypted with the PIN as password, and only the encrypted
                    // value is stored.
                    String encryptedPinID =
                            CryptoUtils.encryptWithPassword(context, sPinID, pin);

                    PortalUtils.savePinId(context, encryptedPinID);

                    OnPinRegisteredListener host = (OnPinRegisteredListener) findHost();

                    // The dialog is dismissed whether or not a host was found to notify.
                    if (host != null) {
                        host.onPinRegistered(true);
                    }

                    dismiss();

                } catch (JSONException | NoSuchAlgorithmException | BadPaddingException | InvalidKeyException
                         | InvalidAlgorithmParameterException | NoSuchPaddingException | IllegalBlockSizeException e) {

                    // These exceptions come from reading or encrypting the PinID, before anything
                    // is saved, so the host is not notified and the dialog stays open.
                    e.printStackTrace();
                }

                break;

            default:

                // Any other code shows the server's error text and leaves the dialog open.
                String msg = oDefaultResponseObj.ErrorText;

                AppUtils.showMessageDialog(context,
                        msg,
                        context.getString(R.string.strPositiv),
                        context.getString(R.string.strNegativ),
                        0,
                        true);
        }
    }

}
