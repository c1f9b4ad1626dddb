/*
 * Adds Hilt injection to the podcast list fragment. On attach it wraps the host context in a
 * ContextWrapper tied to the fragment component, then injects the fragment once through the
 * component that the lazily created FragmentComponentManager supplies. getContext(), the layout
 * inflater and the default ViewModel factory all go through Hilt, so views and view models see the
 * same component. ensureComponentContext must run before inject().
 */
package dk.jp.android.features.mediaPlayer.podcast.podcastList;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.flags.FragmentGetContextFix;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dk.jp.android.features.shared.BaseFragment;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

public abstract class Hilt_PodcastListFragment extends BaseFragment implements GeneratedComponentManager {
  /**
   * The component manager which provides access to the Hilt components.
   */
  public volatile FragmentComponentManager componentManager;

  /**
   * The lock for making sure the {@link #componentManager} is only created once.
   */
  public final Object componentLock = new Object();

  /**
   * Runs only on the first attach, because the injected flag stays true afterwards and a later
   * onAttach skips injection. The component is cast to the fragment's injector interface, which
   * does the field injection.
   */
  public void inject() {
    if (!injected) {
      injected = true;
      ((PodcastListFragment_GeneratedInjector) generatedComponent()).injectPodcastListFragment((PodcastListFragment) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
  }

  // `getContext` can return `null` after the `Fragment` is detached; `super.getContext()` returns the
  // base context, not the wrapper held in `componentContext`.
  public ContextWrapper componentContext;
  public boolean isHiltContext;

  @Override
  public Context getContext() {
    // Returns null only when the fragment is detached and isHiltContext is false. Otherwise it
    // builds the wrapper if needed and hands that out instead of the base context.
    if (super.getContext() == null && !isHiltContext) {
      return null;
    }
    ensureComponentContext();
    return componentContext;
  }

  public final void ensureComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(
          super.getContext(), this);
      isHiltContext = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    ContextWrapper componentContext = this.componentContext;
    // Passes on the first attach, when no wrapper exists yet, or when the existing wrapper belongs
    // to this same activity. Attaching to a different activity fails the check.
    Preconditions.checkState(componentContext == null
            || FragmentComponentManager.findActivity(componentContext) == activity,
        "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    ensureComponentContext();
    inject();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    ensureComponentContext();
    inject();
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Cloning the inflater into a component-aware wrapper lets views this fragment inflates reach
    // the fragment component.
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  public final FragmentComponentManager getComponentManager() {
    // The volatile read skips the lock once the manager is set. The second null check inside the
    // lock stops two threads from each creating a manager.
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates the component manager. This method can be overridden to create a custom component manager.
   */
  public FragmentComponentManager createComponentManager() {
    return new FragmentComponentManager(this);
  }

  public boolean injected = false;
}
