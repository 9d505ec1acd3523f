/*
 * Checked upload exception; package-private constructor limits creation to this package.
 */
package org.telnotro.module.ewebeditor.com.jspsmart.upload;

public class SmartUploadException extends Exception {
   SmartUploadException(String msg) {
      super(msg);
   }
}
