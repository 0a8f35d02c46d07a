/*
 * Fragment that inflates a layout holding a back button and dismisses itself when that button is
 * tapped. The pause, resume and activity-created overrides only call through to the base class.
 */
package app.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.view_components.BaseFragment;

public class BackButtonFragment extends BaseFragment {

  /**
   * Looks the button up inside the view just inflated, so it must run after inflation; a tap calls
   * dismiss() on this fragment.
   */
  private void bindBackButton(View view) {
    ImageButton backButton = view.findViewById(R.id.back_button_fragment);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false so that the fragment machinery, not the inflater, adds the view to
    // container.
    View view = inflater.inflate(R.layout.fragment_back_button, container, false);
    bindBackButton(view);

    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }
}
