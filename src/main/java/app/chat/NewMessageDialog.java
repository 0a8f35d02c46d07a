/*
 * Dialog fragment that edits a chat absence auto-reply: an enabled flag, a from and to date-time,
 * and a reply text. On creation it binds its views and posts a load request, and showAbsence fills
 * the views from the answer. The date fields open a DateTimePickerFragment tagged "von" or "bis",
 * and onDateTimeSelected writes the chosen time into startDate or endDate. Saving validates these
 * fields, posts them, and shows a confirmation whose OK button notifies the host Callback and
 * dismisses. Both server calls depend on context being an Activity whose Application is
 * ThisApplication.
 */
package app.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;
import java.util.Date;

import app.api.ResponseCallback;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cGeneralSessionRequest;
import selronor.randstad.com.selronor.classes.cSetChatDisponentAbwesenheitV1Request;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.BaseFragment;
import selronor.randstad.com.selronor.view_components.DateTimePickerFragment;
import selronor.randstad.com.selronor.view_components.PickerType;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;
import selronor.randstad.com.selronor.view_components.UIRSPTCheckbox;
import selronor.randstad.com.selronor.view_components.UIRSPTInput;

import models.InputType;
import app.secure.AppUtils;
import app.secure.PortalUtils;

/**
 * Implements the picker listener so that a DateTimePickerFragment given this fragment as its
 * target can return the chosen date and time.
 */
public class NewMessageDialog extends BaseFragment implements DateTimePickerFragment.DateTimeSelectionListener {
    /**
     * Filled only in saveAbsence from the text view, just before it is copied into the request.
     */
    String autoText;
    /**
     * Set both by the server load and by the picker, and null until one of them runs. saveAbsence
     * reads these fields, not the displayed text.
     */
    Date startDate;
    Date endDate;

    /**
     * Bound in onCreateView. load, save and picker results all write to or read from them, so none
     * may run before that.
     */
    AppCompatEditText autoTextInput;
    UIRSPTInput fromInput, toInput;
    UIRSPTCheckbox enabledCheckbox;
    UIRSPTButton saveButton;

    /**
     * Closes without saving. The host, looked up at click time, is notified only when findHost
     * returns non-null.
     */
    private void bindCloseButton(View v){
        ImageButton closeButton = v.findViewById(R.id.buttonWarning);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Callback callback = (Callback) findHost();
                if (callback != null)
                    callback.onFinished();
                dismiss();
            }
        });
    }

    /**
     * Reads the stored absence settings for the current session. The answer arrives asynchronously
     * in the callback below.
     */
    private void loadAbsence(){

                // Any failure to show the spinner is swallowed so the request is still sent.
                try {
                    showLoading();
                } catch (Exception e) {
                }

        ThisApplication data = (ThisApplication) ((Activity) context).getApplication();
        cGeneralSessionRequest generalRequest = new cGeneralSessionRequest(context);
        generalRequest.SessionID = data.sessionManager.getSessionId();

        String encodedValues = PortalUtils.buildEncodedParams(context, generalRequest);

        String path = "/Api/Portal/getChatDisponentAbwesenheitV1?";
        PortalUtils.postForm(context, path, encodedValues, new ResponseCallback() {

            @Override
            public void onResponse(DefaultResponseObj responseObj) {

                try {
                        hideLoading();
                } catch (Exception e) {
                }

                // A code of -1 is reported here even if the fragment is no longer added. Every
                // other code goes to showAbsence, which checks isAdded and its own error codes.
                if (responseObj.Code == -1) {
                    AppUtils.showMessageDialog(context, responseObj.ErrorText, context.getString(R.string.general_error), context.getString(R.string.String_Ok_Otherwise), 0, true);

                } else {

                    showAbsence(responseObj);
                }
            }
        });

    }

    private void showAbsence(DefaultResponseObj responseObj) {

        // The response can arrive after the fragment has been removed, when its views must no
        // longer be touched.
        if (!isAdded())
            return;

        if (responseObj.Code != 0)
            AppUtils.showMessageDialog(context, responseObj.ErrorText, context.getString(R.string.general_error), context.getString(R.string.String_Ok_Otherwise), 0, true);
        else {

            // Missing keys fall back to 0 for the flag and to empty strings for the dates and
            // text.
            int isEnabled = AppUtils.getJsonInt(responseObj.Obj, "isEnabled", 0);
            String fromDateStr = AppUtils.getJsonString(responseObj.Obj, "FromDate", "");
            String toDateStr = AppUtils.getJsonString(responseObj.Obj, "ToDate", "");
            String autoTextStr = AppUtils.getJsonString(responseObj.Obj, "AutoText", "");

            // The server exchanges dates as yyyyMMddHHmmss strings; the fields show them as
            // dd.MM.yyyy HH:mm.
            startDate = AppUtils.parseDate(fromDateStr, "yyyyMMddHHmmss");
            fromInput.getEtField().setText(AppUtils.formatDateDefault(startDate,"dd.MM.yyyy HH:mm"));

            endDate = AppUtils.parseDate(toDateStr, "yyyyMMddHHmmss");
            toInput.getEtField().setText(AppUtils.formatDateDefault(endDate,"dd.MM.yyyy HH:mm"));

            autoTextInput.setText(autoTextStr);

            // Any value other than 1 leaves the checkbox unchecked.
            if (isEnabled == 1) {
                enabledCheckbox.setChecked(true);

            } else {
                enabledCheckbox.setChecked(false);
            }
        }
    }

    /**
     * On success it shows a non-cancelable confirmation, so the dialog stays open until OK is
     * pressed; only that button notifies the host and dismisses.
     */
    private void showSaveSuccess(DefaultResponseObj responseObj){

        if (!isAdded())
            return;

        if (responseObj.Code != 0)
            AppUtils.showMessageDialog(context, responseObj.ErrorText, context.getString(R.string.general_error), context.getString(R.string.String_Ok_Otherwise), 0, true);
        else {

            // Applies DialogStyle to the confirmation alert.
            ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.DialogStyle);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(themedContext);

            alertDialogBuilder.setMessage("Speichern erfolgreich").setCancelable(false).setPositiveButton(context.getString(R.string.String_Ok_Otherwise), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Callback callback = (Callback) findHost();
                    if (callback != null)
                        callback.onFinished();
                    dismiss();
                }
            });
            alertDialogBuilder.create().show();
        }
    }

    /**
     * Uses the token of the dialog window's decor view, so getDialog() must be non-null, meaning
     * the fragment is being shown as a dialog.
     */
    private void hideKeyboard(){
        View view = getDialog().getWindow().getDecorView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) ((Activity) context).getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * Validation runs only when the checkbox is checked. A disabled save sends whatever dates and
     * text are present, and the dates may still be null.
     */
    private void saveAbsence(){

        ThisApplication data = (ThisApplication) ((Activity) context).getApplication();

        cSetChatDisponentAbwesenheitV1Request createRequest = new cSetChatDisponentAbwesenheitV1Request(context);
        createRequest.SessionID = data.sessionManager.getSessionId();

        // check data
        autoText = autoTextInput.getText().toString();

        // The checks run in order: from date, to date, text, then date order. The first failure
        // shows its message and returns before any request is built or sent.
        if (enabledCheckbox.isChecked()) {


            if (startDate == null) {
                AppUtils.showMessageDialog(context, context.getString(R.string.setting_notification_no_from), context.getString(R.string.general_error), context.getString(R.string.String_Ok_Otherwise), 0, false);
                return;
            }


            if (endDate == null) {
                AppUtils.showMessageDialog(context, context.getString(R.string.setting_notification_no_to), context.getString(R.string.general_error), context.getString(R.string.String_Ok_Otherwise), 0, false);
                return;
            }

            // Only a completely empty text is rejected; text made of whitespace passes.
            if (autoTextInput.getText().toString().equals("")) {
                AppUtils.showMessageDialog(context, context.getString(R.string.setting_notification_no_text), context.getString(R.string.general_error), context.getString(R.string.String_Ok_Otherwise), 0, false);

                return;
            }

            // A start after the end is rejected, while equal start and end are accepted.
            if (startDate.after(endDate)) {
                AppUtils.showMessageDialog(context, context.getString(R.string.setting_notification_no_tostart), context.getString(R.string.general_error), context.getString(R.string.String_Ok_Otherwise), 0, false);

                return;
            }
        }

        // all ok fill request obj
        createRequest.isEnabled = enabledCheckbox.isChecked() ? 1 : 0;
        // Both dates may still be null here when the checkbox is unchecked.
        createRequest.FromDate = AppUtils.formatDateDefault(startDate,"yyyyMMddHHmmss");
        createRequest.ToDate = AppUtils.formatDateDefault(endDate,"yyyyMMddHHmmss");
        createRequest.AutoText = autoText;


        // The spinner is shown only after validation passes, so a rejected save never leaves it
        // visible.
        try {
            showLoading();
        } catch (Exception e) {
        }

        String encodedValues = PortalUtils.buildEncodedParams(context, createRequest);

        String path = "/Api/Portal/setChatDisponentAbwesenheitV1?";
        PortalUtils.postForm(context, path, encodedValues, new ResponseCallback() {

            @Override
            public void onResponse(DefaultResponseObj responseObj) {

                try {

                hideLoading();
            } catch (Exception e) {
            }

                // As in loadAbsence, a code of -1 is reported directly and any other code goes to
                // showSaveSuccess, which checks isAdded and non-zero codes.
                if (responseObj.Code == -1) {
                    AppUtils.showMessageDialog(context, responseObj.ErrorText, context.getString(R.string.general_error), context.getString(R.string.String_Ok_Otherwise), 0, true);

                } else {
                    showSaveSuccess(responseObj);
                }
            }
        });


    }

    /**
     * Binds the views and sets up the date inputs before wiring listeners. Loading starts last
     * because showAbsence writes into these views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_newmessage, container, false);


        enabledCheckbox = v.findViewById(R.id.enabledCheckbox);
        fromInput = v.findViewById(R.id.fromInput);
        toInput = v.findViewById(R.id.toInput);
        autoTextInput = v.findViewById(R.id.autotextInput);
        saveButton = v.findViewById(R.id.saveButton);



        // Setup Input fields:
        fromInput.setup(context,
                context.getString(R.string.From),
                false, false, InputType.SINGLELINE);

        toInput.setup(context,
                context.getString(R.string.To),
                false, false, InputType.SINGLELINE);

        // The picker is opened for the root view, not for the clicked field
        fromInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // The tag "von" makes onDateTimeSelected store the result as startDate. Empty date
                // and time strings are passed as the initial values.
                showDatePicker(v, "", "", "von", PickerType.DATE_TIME);
            }
        });
        toInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // The tag "bis" routes the picked value to endDate.
                showDatePicker(v, "", "", "bis", PickerType.DATE_TIME);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAbsence();
            }
        });


        bindCloseButton(v);
        loadAbsence();
        return v;
    }

    /**
     * Passes the view id, the initial date and time, a type string and the tag through the
     * arguments bundle. The tag comes back in onDateTimeSelected.
     */
    public void showDatePicker(View view, String sDate, String sTime, String sTag, PickerType type) {

        // Replaced with an empty string so the tag stored in the bundle is never null.
        if (sTag == null)
            sTag = "";

        String sType = "";
        // Maps the picker type to the string the picker reads. Any unmatched type leaves sType
        // empty.
        switch (type) {
            case TIME:
                sType = "time";
                break;
            case DATE:
                sType = "date";
                break;
            case DATE_TIME:
                sType = "datetime";
                break;
            default:
                break;
        }

        Bundle b = new Bundle();
        b.putInt("viewID", view.getId());
        b.putString("sDate", sDate);
        b.putString("sTime", sTime);
        b.putString("sType", sType);
        b.putString("sTag", sTag);

        DateTimePickerFragment dateFragment = new DateTimePickerFragment();
        dateFragment.setArguments(b);
        dateFragment.setStyle(DialogFragment.STYLE_NORMAL,
                R.style.Theme_AppCompat_Dialog_Alert);
        dateFragment.setCancelable(false);
        // Registers this fragment as the target, which is how the picker can reach this listener.
        dateFragment.setTargetFragment(this, 0);
        // Requires context to be a FragmentActivity.
        dateFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Restores context from the activity before super.onResume, since the portal calls and
        // dialogs all use it.
        if (context == null)
            context = getActivity();
        super.onResume();
    }


    @Override
    public void onDateTimeSelected(String sTag, Calendar cal) {
        Date newDate = cal.getTime();

        if (sTag.equals("von")) {
            startDate = newDate;
            fromInput.getEtField().setText(AppUtils.formatDateDefault(startDate,"dd.MM.yyyy HH:mm"));
        }
        if (sTag.equals("bis")) {
            endDate = newDate;
            toInput.getEtField().setText(AppUtils.formatDateDefault(endDate,"dd.MM.yyyy HH:mm"));
        }

    }

    /**
     * Implemented by the host to learn that the dialog closed, either through the close button or
     * after a successful save was confirmed.
     */
    public interface Callback {
        void onFinished();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }



}
