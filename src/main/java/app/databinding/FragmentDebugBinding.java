/*
 * Holds typed references to every child of the debug-menu layout, all looked up once when the
 * binding is built, so callers reach views through fields instead of repeated lookups. inflate
 * creates the layout without attaching it, adds it to the parent on request, and passes it to
 * bind. bind casts the root to ScrollView, and the private constructor then resolves all seventeen
 * children in field order through find. A missing child aborts construction with an exception
 * naming its resource, so a caller never receives a partly filled binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import no.energiwatch.R;

/**
 * Binding of R.layout.fragment_debug (the debug menu).
 */
public final class FragmentDebugBinding implements ViewBinding {
    /**
     * The layout root; every lookup in the constructor searches beneath it, and getRoot returns
     * it.
     */
    public final ScrollView rootView;
    public final TextView languageText;
    public final TextView versionText;
    public final SwitchCompat consentSwitch;
    public final Spinner loginStateSpinner;
    public final Spinner consentStateSpinner;
    public final SwitchCompat grantAccessSwitch;
    public final SwitchCompat grantAccessLightSwitch;
    public final TextView consentStringText;
    public final Button updateConsentButton;
    public final Button articlesButton;
    public final EditText snowplowInput;
    public final Button applyButton;
    public final Button snowplowTestButton;
    public final Button userInfoButton;
    public final Button appSettingsButton;
    public final Button devSettingsButton;
    public final Button clearDataButton;

    /**
     * Private, so bind is the only way in. Each find can throw, and the first missing view stops
     * the lookups that follow it.
     */
    private FragmentDebugBinding(ScrollView rootView) {
        this.rootView = rootView;
        languageText = find(rootView, R.id.language_text);
        versionText = find(rootView, R.id.version_text);
        consentSwitch = find(rootView, R.id.consent_switch);
        loginStateSpinner = find(rootView, R.id.login_state_spinner);
        consentStateSpinner = find(rootView, R.id.consent_state_spinner);
        grantAccessSwitch = find(rootView, R.id.grant_access_switch);
        grantAccessLightSwitch = find(rootView, R.id.grant_access_light_switch);
        consentStringText = find(rootView, R.id.consent_string_text);
        updateConsentButton = find(rootView, R.id.update_consent_button);
        articlesButton = find(rootView, R.id.articles_button);
        snowplowInput = find(rootView, R.id.snowplow_input);
        applyButton = find(rootView, R.id.apply_button);
        snowplowTestButton = find(rootView, R.id.snowplow_test_button);
        userInfoButton = find(rootView, R.id.user_info_button);
        appSettingsButton = find(rootView, R.id.app_settings_button);
        devSettingsButton = find(rootView, R.id.dev_settings_button);
        clearDataButton = find(rootView, R.id.clear_data_button);
    }

    /**
     * T is inferred from the field being assigned, and the check is unchecked because of erasure.
     * A layout element of the wrong class therefore fails with ClassCastException at the
     * assignment in the constructor, not inside this method.
     */
    private static <T extends View> T find(View rootView, int id) {
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            // The message gives the full resource name rather than the numeric id, so the missing
            // layout entry can be found.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    public static FragmentDebugBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false applies the parent's layout params without adding the view. inflate then
        // returns the layout root itself, not the parent, and the add below is done explicitly.
        View root = inflater.inflate(R.layout.fragment_debug, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentDebugBinding bind(View rootView) {
        // The layout root must be a ScrollView; any other root throws ClassCastException before a
        // single child is looked up.
        return new FragmentDebugBinding((ScrollView) rootView);
    }
}
