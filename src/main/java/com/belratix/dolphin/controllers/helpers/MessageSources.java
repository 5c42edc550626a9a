package com.belratix.dolphin.controllers.helpers;

import java.util.ArrayList;

/**
 * What the message center lists, one list per section: received gifts, neighbor invites, part
 * requests and water events (news), and for battle games attacks, protection events and hit-list
 * news. MessageCenterActivity fills them.
 */
public class MessageSources
{
    public ArrayList<Object> receivedGifts = new ArrayList<Object>();
    public ArrayList<Object> groupInvites = new ArrayList<Object>();
    public ArrayList<Object> partRequests = new ArrayList<Object>();
    public ArrayList<Object> waterEvents = new ArrayList<Object>();
    public ArrayList<Object> attacks = new ArrayList<Object>();
    public ArrayList<Object> protectionEvents = new ArrayList<Object>();
    public ArrayList<Object> hitlistNews = new ArrayList<Object>();
}
