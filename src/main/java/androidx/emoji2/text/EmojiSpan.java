package androidx.emoji2.text;

import android.text.style.ReplacementSpan;

/** Stand-in for the androidx emoji span type; ConfigErrorListener looks for it in text. */
public abstract class EmojiSpan extends ReplacementSpan {
}
