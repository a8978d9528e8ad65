package androidx.fragment.app;

import androidx.lifecycle.ViewModel;

/** Stand-in for the androidx fragment manager's ViewModel. */
public class FragmentManagerViewModel extends ViewModel {
    /**
     * Fixed when the model is built; it never changes afterwards.
     */
    public final boolean stateAutomaticallySaved;

    public FragmentManagerViewModel(boolean stateAutomaticallySaved) {
        this.stateAutomaticallySaved = stateAutomaticallySaved;
    }
}
