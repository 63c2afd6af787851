/*
 * Masks password text with a chosen character. getTransformation wraps the source in a sequence
 * that reports the source's current length but returns the mask character for every index.
 */
package fi.melvono.tfg.custom.base;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

 public class CustomPasswordCharacterMethod extends PasswordTransformationMethod {

  char character;

  public CustomPasswordCharacterMethod(char character) {

    this.character = character;
  }

  @Override
  public CharSequence getTransformation(CharSequence source, View view) {

    return new PasswordCharSequence(source);
  }

  private class PasswordCharSequence implements CharSequence {

    private CharSequence password_source;

    public PasswordCharSequence(CharSequence source) {

      this.password_source = source;
    }

    @Override
    public char charAt(int index) {

      return character;
    }

    @Override
    public int length() {

      return password_source.length();
    }

    @Override
    public CharSequence subSequence(int start, int end) {

      // Copying this sequence yields only mask characters, so any slice is masked too; for
      // example, start 2 and end 5 give three mask characters.
      return new StringBuilder(this).subSequence(start, end);
    }
  }
}
