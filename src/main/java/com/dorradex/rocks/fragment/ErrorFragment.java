package com.dorradex.rocks.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorradex.rocks.R;

public class ErrorFragment extends BaseGameFragment {

    /**
     * -1 means no message, so the layout is shown as inflated.
     */
    private int errorTextRes = -1;
    private int layoutRes;

    public static ErrorFragment withLayout(int layoutRes) {
        ErrorFragment f = new ErrorFragment();
        f.layoutRes = layoutRes;
        return f;
    }

    /**
     * Uses fragment_error, which must contain the error_text view.
     */
    public static ErrorFragment withErrorText(int stringRes) {
        ErrorFragment f = new ErrorFragment();
        f.layoutRes = R.layout.fragment_error;
        f.errorTextRes = stringRes;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layoutRes is set through the two factory methods, or comes back from the saved state.
        if (savedInstanceState != null) {
            layoutRes = savedInstanceState.getInt("layoutRes");
            errorTextRes = savedInstanceState.getInt("errorTextRes");
        }
        View v = inflater.inflate(layoutRes, container, false);
        if(errorTextRes != -1) {
            TextView errorText = (TextView) v.findViewById(R.id.error_text);
            errorText.setText(errorTextRes);
        }
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("layoutRes", layoutRes);
        outState.putInt("errorTextRes", errorTextRes);
    }
}
