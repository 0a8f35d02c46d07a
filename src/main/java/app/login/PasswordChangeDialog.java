/*
 * Dialog fragment that lets the user change their password and reports the outcome to its host.
 * onCreateView wires the input fields and buttons. Submitting passes each of the three passwords
 * through AppUtils.encodeUrlBase64String, posts them as a form, and routes the server's result
 * code to a dialog that may notify the host listener and dismiss. A failure counter kept in
 * private shared preferences is reset on codes 0 and 600 and raised on any code other than 0, 600,
 * -1 and -2. Tapping the highlighted info text or the info icon opens a BackButtonFragment.
 */
package app.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.api.ResponseCallback;
import models.InputType;
import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.classes.DefaultResponseObj;
import selronor.randstad.com.selronor.classes.cPasswortWechselRequest;
import selronor.randstad.com.selronor.global.ThisApplication;
import selronor.randstad.com.selronor.view_components.BaseFragment;
import selronor.randstad.com.selronor.view_components.UIRSPTButton;
import selronor.randstad.com.selronor.view_components.UIRSPTInput;
import app.secure.AppUtils;
import app.secure.HighlightBuilder;
import app.secure.PortalUtils;

public class PasswordChangeDialog extends BaseFragment {
  private UIRSPTInput oldPasswordInput;
  private UIRSPTInput newPasswordInput;
  private UIRSPTInput confirmPasswordInput;
  private UIRSPTButton cancelButton;
  private UIRSPTButton submitButton;
  private ImageView infoIcon;
  private TextView infoText;

  /**
   * Implemented by the host that findHost() returns; success is true on code 600 and when the user
   * confirms cancelling, and false on code 0.
   */
  public interface PasswordChangeListener {
    void onPasswordChanged(boolean success);
  }

  /**
   * Shows the info fragment as a non-cancelable full dialog that targets this fragment; context
   * must be a FragmentActivity, or the cast throws ClassCastException.
   */
  private void showInfoDialog() {
    BackButtonFragment dialog = new BackButtonFragment();
    dialog.setTargetFragment(this, 0);
    dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat);
    dialog.setCancelable(false);
    dialog.show(((FragmentActivity) this.context).getSupportFragmentManager(), "");
  }

  /**
   * Reads the three input fields as typed, encodes each one and sends the form asynchronously; the
   * loading indicator shown here is hidden first thing in the callback.
   */
  private void submitPasswordChange() {
    showLoading();
    cPasswortWechselRequest request = new cPasswortWechselRequest(this.context);
    request.SessionID = ThisApplication.sessionManager.getSessionId();
    request.oldPassword = AppUtils.encodeUrlBase64String(this.oldPasswordInput.getEtField().getText().toString());
    request.newPassword = AppUtils.encodeUrlBase64String(this.newPasswordInput.getEtField().getText().toString());
    request.newPasswordConfirm = AppUtils.encodeUrlBase64String(this.confirmPasswordInput.getEtField().getText().toString());
    String encodedParams = PortalUtils.buildEncodedParams(this.context , request);

    ResponseCallback callback = new ResponseCallback() {
      @Override
      public void onResponse(final DefaultResponseObj response) {
        // Any exception from hideLoading is swallowed so that the response is still handled.
        try {
          hideLoading();
        } catch (Exception e) {
        }
        // Code -1 is answered here with the HTTP status appended to the title; every other code
        // goes to handleResponse.
        if (response.Code == -1) {
          AppUtils.showMessageDialog(context, response.ErrorText, context.getString(R.string.login_password_change_dialog_btn_pos) + " " + response.HttpStatusCode, context.getString(R.string.dialog_btn_neutral), 0, true);
        } else {
          handleResponse(response);
        }
      }
    };

    PortalUtils.postForm(this.context, "/Api/Portal/PasswortWechsel?", encodedParams, callback);
  }

  /**
   * Maps the server result code to a dialog. Codes 0 and 600 reset the failure counter and, once
   * the user confirms, notify the host with false or true and dismiss. Codes -2 and -1 only show a
   * message and leave the form open.
   */
  private void handleResponse(DefaultResponseObj response) {
    switch (response.Code) {
      case -2:
        AppUtils.showMessageDialog(this.context, response.ErrorText, this.context.getString(R.string.dialog_complete_title), this.context.getString(R.string.dialog_btn_neutral), 0, true);
        return;
      case -1:
        AppUtils.showMessageDialog(this.context, "Server nicht erreichbar.\nBitte prüfen Sie Ihre Internetverbindung und versuchen Sie es später erneut.", this.context.getString(R.string.login_password_change_dialog_btn_pos), this.context.getString(R.string.dialog_btn_neutral), 0, true);
        return;
      case 0:
        this.context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE).edit().putInt("passwortWechselError", 0).apply();
        AppUtils.showConfirmDialog(this.context, response.ErrorText, this.context.getString(R.string.req_sub_dialog_title_ok), this.context.getString(R.string.dialog_btn_neutral), 0, false, new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int which) {
            PasswordChangeListener listener = (PasswordChangeListener) PasswordChangeDialog.this.findHost();
            if (listener != null) {
              listener.onPasswordChanged(false);
            }
            PasswordChangeDialog.this.dismiss();
          }
        });
        return;
      case 600:
        this.context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE).edit().putInt("passwortWechselError", 0).apply();
        AppUtils.showConfirmDialog(this.context, response.ErrorText, this.context.getString(R.string.login_password_change_dialog_btn_pos), this.context.getString(R.string.dialog_btn_neutral), 0, false, new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int which) {
            PasswordChangeListener listener = (PasswordChangeListener) PasswordChangeDialog.this.findHost();
            if (listener != null) {
              listener.onPasswordChanged(true);
            }
            PasswordChangeDialog.this.dismiss();
          }
        });
        break;
      default:
        // Any other code counts as a failed attempt: the stored count is read before it is raised,
        // so the first failure reads 0 and stores 1.
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("randstad.randstadtportal", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int errorCount = sharedPreferences.getInt("passwortWechselError", 0);
        // The max-login alert chain appears only when the count read is exactly 3, which is the
        // fourth failure without a reset; acknowledging the error then shows the user_max_login
        // message. A count read of 0 to 2, or of 4 or more, shows the plain error message.
        if (errorCount == 3) {
          AppUtils.showAlertDialog(this.context, response.ErrorText, this.context.getString(R.string.login_password_change_dialog_btn_pos), this.context.getString(R.string.dialog_btn_neutral), "", 0, false, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
              AppUtils.showAlertDialog(PasswordChangeDialog.this.context, PasswordChangeDialog.this.context.getString(R.string.user_max_login), PasswordChangeDialog.this.context.getString(R.string.req_sub_dialog_title_ok), PasswordChangeDialog.this.context.getString(R.string.dialog_btn_neutral), "", 0, false, null, null);
            }
          }, null);
        } else {
          AppUtils.showMessageDialog(this.context, response.ErrorText, this.context.getString(R.string.login_password_change_dialog_btn_pos), this.context.getString(R.string.dialog_btn_neutral), 0, true);
        }
        // The increment is stored whichever dialog was shown; apply() writes it asynchronously.
        editor.putInt("passwortWechselError", errorCount + 1).apply();
      return;
    }
  }

  /**
   * Builds the form. Back press or an outside touch cannot dismiss it, so it closes only through
   * the cancel confirmation or a code 0 or 600 response.
   */
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    setCancelable(false);
    View view = inflater.inflate(R.layout.fragment_password_change_dialog, container, false);
    this.oldPasswordInput = (UIRSPTInput) view.findViewById(R.id.editTextUserLoginId);
    this.newPasswordInput = (UIRSPTInput) view.findViewById(R.id.editTextPasswordNew);
    this.confirmPasswordInput = (UIRSPTInput) view.findViewById(R.id.editTextPasswordNewConfirm);
    // Each input gets its label from a string resource, two true flags and single-line mode.
    this.oldPasswordInput.setup(this.context, this.context.getString(R.string.login_password_old), Boolean.valueOf(true), Boolean.valueOf(true), InputType.SINGLELINE);
    this.newPasswordInput.setup(this.context, this.context.getString(R.string.login_password_new), Boolean.valueOf(true), Boolean.valueOf(true), InputType.SINGLELINE);
    this.confirmPasswordInput.setup(this.context, this.context.getString(R.string.login_password_repeat), Boolean.valueOf(true), Boolean.valueOf(true), InputType.SINGLELINE);
    this.cancelButton = (UIRSPTButton) view.findViewById(R.id.buttonReset);
    this.submitButton = (UIRSPTButton) view.findViewById(R.id.buttonSubmit);
    ((ImageView) view.findViewById(R.id.loginImage)).setImageResource(AppUtils.getDrawableId("bio", this.context));
    this.cancelButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Cancelling asks for confirmation. Confirming notifies the host with true and dismisses;
        // the negative choice does nothing and keeps the form open.
        AppUtils.showAlertDialog(PasswordChangeDialog.this.context, PasswordChangeDialog.this.context.getString(R.string.login_password_change_dialog_text_cancel), PasswordChangeDialog.this.context.getString(R.string.req_sub_dialog_title_ok), PasswordChangeDialog.this.context.getString(R.string.action_close), PasswordChangeDialog.this.context.getString(R.string.action_no), 0, false, new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int which) {
            PasswordChangeListener listener = (PasswordChangeListener) PasswordChangeDialog.this.findHost();
            if (listener != null) {
              listener.onPasswordChanged(true);
            }
            PasswordChangeDialog.this.dismiss();
          }
        }, new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int which) {
          }
        });
      }
    });
    this.submitButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Sends the fields as entered; any rejection comes back as a result code.
        PasswordChangeDialog.this.submitPasswordChange();
      }
    });
    this.infoText = view.findViewById(R.id.txtPasswordChangeInfo);
    // The layout's own text is the base. The substring given by the info string resource is
    // colored and made clickable so that it opens the info dialog.
    String message = this.infoText.getText().toString();
    HighlightBuilder highlightBuilder = new HighlightBuilder(this.context, message);
    highlightBuilder.add(HighlightBuilder.styleOf(this.context.getString(R.string.login_password_change_dialog_text_info), -2).color(this.context.getResources().getColor(R.color.darkwhitetext)).onClick(new HighlightBuilder.ClickListener() {
      @Override
      public void onClick() {
        PasswordChangeDialog.this.showInfoDialog();
      }
    }));
    this.infoText.setText(highlightBuilder.build(), TextView.BufferType.SPANNABLE);
    // LinkMovementMethod lets the clickable span receive taps; without it the highlight would only
    // be colored.
    this.infoText.setMovementMethod(LinkMovementMethod.getInstance());
    this.infoIcon = view.findViewById(R.id.imageViewPortalPasswortInfo);
    // The icon opens the same info dialog as the highlighted text.
    this.infoIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        PasswordChangeDialog.this.showInfoDialog();
      }
    });
    return view;
  }
}
