/*
 * An empty support-library Fragment that adds no behaviour of its own.
 */
package com.melvolor.watershopclient.alipay;

import android.support.v4.app.Fragment;

public class ExternalFragment extends Fragment {
}
