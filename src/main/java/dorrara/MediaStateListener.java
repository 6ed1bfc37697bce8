/*
 * Declares four callbacks that each take the RtpReceiver they concern.
 */
package dorrara;

interface MediaStateListener {

    boolean isReady(RtpReceiver rtpReceiver);

    void update(RtpReceiver rtpReceiver);

    void adjustAspect(RtpReceiver rtpReceiver);

    void setInitLevel(RtpReceiver rtpReceiver);

}
