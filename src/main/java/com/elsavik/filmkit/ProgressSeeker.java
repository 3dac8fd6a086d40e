package com.elsavik.filmkit;

/**
 * Responsible for sending a string Message containing the progress of
 * the activity. Used when passing in helpers to the FilmParser which
 * helps track the progress on the UI.
 *
 * @see com.elsavik.filmkit.FilmsParser
 */
public interface ProgressSeeker {

  /**
   * Sends a progress message containing a string.
   *
   * @param message The progress text to send to the main thread.
   */
  public void sendProgressMessage(String message);

}
