package com.obterex.sdk;

/**
 * Holds the identity passed at login plus the game profile. The game fields stay null and
 * isPaidUser stays false until update() is called.
 */
public final class UserInfo {

  /**
   * The fpid of user. ObteRex uses this to distinguish different users.
   */
  private String fpid;

  /**
   * The email of user.
   */
  private String email;

  /**
   * The game user's ID.
   */
  private String gameId;

  /**
   * The game user's name.
   */
  private String gameName;

  /**
   * The current level of user in game.
   */
  private String gameLevel;

  /**
   * The game server ID that user belongs to.
   */
  private String serverId;

  /**
   * The VIP level of user in game.
   */
  private String vipLevel;

  /**
   * Identify whether user is a paid user.
   */
  private boolean isPaidUser;

  /**
   * Time stamp for user's first login.
   */
  private long firstLoginTime;

  /**
   * Time stamp for user's last login.
   */
  private long lastLoginTime;

  /**
   * The constructor of UserInfo class.
   *
   * @param fpid See {@link #fpid fpid}
   * @param email See {@link #email email}
   */
  public UserInfo(String fpid, String email) {
    this.fpid = fpid;
    this.email = email;
  }

  /**
   * Update the user's game info.
   *
   * @param gameId see {@link #gameId gameId}
   * @param gameName see {@link #gameName gameName}
   * @param gameLevel see {@link #gameLevel gameLevel}
   * @param serverId see {@link #serverId serverId}
   * @param vipLevel see {@link #vipLevel vipLevel}
   * @param isPaidUser See {@link #isPaidUser isPaidUser}
   */
  public void update(String gameId, String gameName, String gameLevel,
                     String serverId, String vipLevel, boolean isPaidUser) {
    // Every field is overwritten on each call, so passing null clears a value; there is no partial
    // update.
    this.gameId = gameId;
    this.gameName = gameName;
    this.gameLevel = gameLevel;
    this.serverId = serverId;
    this.vipLevel = vipLevel;
    this.isPaidUser = isPaidUser;
  }

  public String getFpid() { return fpid; }

  public String getEmail() { return email; }

  public String getGameId() { return gameId; }

  public String getGameLevel() { return gameLevel; }

  public String getGameName() { return gameName; }

  public String getServerId() { return serverId; }

  public String getVipLevel() { return vipLevel; }

  public boolean isPaidUser() { return isPaidUser; }

}
