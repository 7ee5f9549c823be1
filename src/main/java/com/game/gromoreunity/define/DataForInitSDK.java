/*
 * Groups user, option and ad settings passed to SDK setup; each part starts null.
 */
package com.game.gromoreunity.define;

public class DataForInitSDK {
    public ConfigUserInfo UserInfo = null;
    public PangleOption Option = null;
    public GMAdInfo AdInfo = null;
}
