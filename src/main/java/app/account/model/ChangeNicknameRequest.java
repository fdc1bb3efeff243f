/*
 * An immutable request that carries the new nickname, the account id and device info, all fixed
 * when it is built.
 */
package app.account.model;

/** Changes the account nickname. */
public class ChangeNicknameRequest {

    public final String nickname;
    public final String id;
    public final String deviceInfo;

    public ChangeNicknameRequest(String nickname, String id, String deviceInfo) {
        this.nickname = nickname;
        this.id = id;
        this.deviceInfo = deviceInfo;
    }
}
