/*
 * Stand-in for the SIP signaling server (the maker's own server, which can't be had here).
 */
package hr.fer.tel.nims.dsa.server;

/**
 * Told by the SignalingManager of each change in a session; the profile is the service profile
 * XML, remoteClient the caller's address.
 */
public interface SignalingEventListener {
  void handleSessionEstablishedEvent(String finalServiceProfile, String remoteClient);
  void handleSessionEstablishmentFailedEvent(String profile, String remoteClient);
  void handleNetworkResourcesReleasedEvent(String remoteClient);
  void handleSessionUpdatedEvent(String updatedProfile, String remoteClient);
  void handleSessionUpdateFailedEvent(String profile, String remoteClient);
  void handleSessionTerminatedEvent(String remoteClient);
}
