package androidx.fragment.app;

import androidx.lifecycle.o0_2;

/** The fragment manager's ViewModel, under the short name the code uses. */
public class u0_2 extends o0_2 {
    public final boolean stateAutomaticallySaved;

    public u0_2(boolean stateAutomaticallySaved) {
        this.stateAutomaticallySaved = stateAutomaticallySaved;
    }
}
