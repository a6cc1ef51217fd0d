package com.dradazo.gbrowser.interfaces;

public interface OnHttpUrlConntectionListener {
    /**
     * Called for each chunk read from a connection.
     *
     * @param progressId id of the download that reports
     * @param bytesRead  bytes read in this chunk
     */
    void onProgressUpdate(int progressId, int bytesRead);
}
