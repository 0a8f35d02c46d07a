/*
 * Inflates the details layout and adds no other behaviour; each lifecycle override just calls the
 * base fragment.
 */
package app.branch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import selronor.randstad.com.selronor.R;
import selronor.randstad.com.selronor.view_components.BaseFragment;

public class LayoutFragment extends BaseFragment {

    /**
     * A public no-argument constructor lets the framework recreate the fragment.
     */
    public LayoutFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_details, container, false);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
