package androidx.fragment.app;

import androidx.lifecycle.o0_2;

/** Stand-in for the androidx fragment manager's ViewModel. */
public class FragmentManagerViewModel extends o0_2 {
    public final boolean stateAutomaticallySaved;

    public FragmentManagerViewModel(boolean stateAutomaticallySaved) {
        this.stateAutomaticallySaved = stateAutomaticallySaved;
    }
}
