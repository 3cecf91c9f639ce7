/*
 * Comparable whose ordering treats every Media as equal to every other.
 */
package org.videolan.vlc;

public class Media implements Comparable<Media> {

    @Override
    public int compareTo(Media another) {
        return 0;
    }
}
