/*
 * Declares a single back-key hook that fragments like HomeFragment implement.
 */
package caltavo.noble.com.ui.fragment;

public interface OnBackPressed {

	void onBackClick();
}
