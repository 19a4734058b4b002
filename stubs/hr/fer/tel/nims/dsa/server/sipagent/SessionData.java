/*
 * Stand-in for the SIP signaling server (the maker's own server, which can't be had here).
 */
package hr.fer.tel.nims.dsa.server.sipagent;

/**
 * The data the SIP agent keeps on one session.
 */
public class SessionData {
}
