// Stand-in for SMSSDK: receives the result of each SMS request.
package cn.smssdk;

public abstract class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
