/*
 * Passes every action event it receives, unchanged, to the onUploadClicked method of the
 * DorraRaUploadDialog given at construction. Any action source can thereby trigger that dialog's
 * handler without the dialog implementing ActionListener itself.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//**********************************************************************************************
class UploadActionListener implements ActionListener
//**********************************************************************************************
{
   /**
    * Fixed at construction; each event goes to this one dialog.
    */
   final DorraRaUploadDialog dialog;

   //---------------------------------------------------------------------------
   UploadActionListener(DorraRaUploadDialog dialog)
   //---------------------------------------------------------------------------
   {
      this.dialog = dialog;
   }

   //---------------------------------------------------------------------------
   @Override
   public void actionPerformed(ActionEvent evt)
   //---------------------------------------------------------------------------
   {
      dialog.onUploadClicked(evt);
   }
}
