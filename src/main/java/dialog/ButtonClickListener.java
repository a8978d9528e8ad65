/*
 * Turns a click on one of the controller's three dialog buttons into messages. If the clicked
 * button has a stored message, a copy of that message is sent to its target. Every click, matched
 * or not, then sends a message with what 1 and a null object to the controller's handler.
 */
package dialog;

import android.os.Message;
import android.view.View;

import com.torviria.core.utils.i;

public final class ButtonClickListener
  implements View.OnClickListener
{
  public final DialogController controller;
  
  public ButtonClickListener(DialogController paramDialogController)
  {
    this.controller = paramDialogController;
  }
  
  public void onClick(View paramView)
  {
    i.b("VDialog/VController", "click button id:" + paramView.getId());
    Object localObject = null;
    Message localMessage;
    if ((paramView == this.controller.positiveButton) && (this.controller.positiveMessage != null))
    {
      // Message.obtain copies the stored message, so sending the copy leaves the original in the
      // controller, ready to be sent again on the next click.
      localMessage = Message.obtain(this.controller.positiveMessage);
    }
    else if ((paramView == this.controller.negativeButton) && (this.controller.negativeMessage != null))
    {
      localMessage = Message.obtain(this.controller.negativeMessage);
    }
    else if ((paramView == this.controller.neutralButton) && (this.controller.neutralMessage != null))
    {
      localMessage = Message.obtain(this.controller.neutralMessage);
    }
    else
    {
      localMessage = null;
    }
    if (localMessage != null) {
      localMessage.sendToTarget();
    }
    this.controller.handler.obtainMessage(1, localObject).sendToTarget();
  }
}
