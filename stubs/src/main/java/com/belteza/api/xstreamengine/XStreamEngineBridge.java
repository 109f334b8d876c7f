// Stand-in for the engine's AI service and its credits, which can't be had here: it holds no
// credits (unpaid) unless a test's own call sets them, and sends back the image it was sent.
package com.belteza.api.xstreamengine;

public class XStreamEngineBridge {

    public static final XStreamEngineBridge INSTANCE = new XStreamEngineBridge();
    private int credits;

    public synchronized int getCredits() {
        return credits;
    }

    /**
     * For tests only.
     */
    public synchronized void setCredits(int credits) {
        this.credits = credits;
    }

    /**
     * Spends the job's cost (2 for resolution index 2, else 1) and writes the image it was sent
     * into out; 0 when the credits are short, else the length written.
     */
    public synchronized int ProcessImageDataAI(byte[] image, int imageLength, byte[] prompt, int promptLength,
            byte[] out, int ratio, int resolution) {
        int cost = resolution == 2 ? 2 : 1;
        if (credits < cost) {
            return 0;
        }
        credits -= cost;
        System.arraycopy(image, 0, out, 0, imageLength);
        return imageLength;
    }
}
