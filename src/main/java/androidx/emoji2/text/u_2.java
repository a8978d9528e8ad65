package androidx.emoji2.text;

import android.text.style.ReplacementSpan;

/** The emoji span type, under the short name the code uses; ConfigErrorListener looks for it in text. */
public abstract class u_2 extends ReplacementSpan {
}
