/*
 * Maps each Version to one creator subclass and builds heartbeat, data and system messages through
 * it. The static create methods find the creator by the given version or by the body's version()
 * and call its factory method. They return null when no creator for that version is registered, so
 * registerCreator must run before any create call.
 */
package com.torritix.beethoven.whiteboard.framework.message;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;
import com.torritix.beethoven.whiteboard.core.massage.MessageType;
import com.torritix.beethoven.whiteboard.core.massage.Version;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A registry of per-version factories, with at most one creator per Version, reached through the
 * static create methods.
 */
public abstract class MessageCreator {

  /**
   * Shared by all callers; a ConcurrentHashMap lets lookups and registrations run from several
   * threads.
   */
  private final static Map<Version, MessageCreator> creators = new ConcurrentHashMap<>();

  public static HeartbeatMessage createHeartbeatMessage(Version version) {
    MessageCreator creator = creators.get(version);
    return creator != null ? creator.newHeartbeatMessage() : null;
  }

  public static DataMessage createDataMessage(MessageType type, DataBody body) {
    // The body's version, not the message type, selects the creator.
    MessageCreator creator = creators.get(body.version());
    return creator != null ? creator.newDataMessage(type, body) : null;
  }

  public static SystemMessage createSystemMessage(MessageType type, SystemBody body) {
    MessageCreator creator = creators.get(body.version());
    return creator != null ? creator.newSystemMessage(type, body) : null;
  }

  public static void registerCreator(MessageCreator creator) throws MessageException {
    // A second creator for the same version is rejected, so the first registration stays in
    // effect.
    if (creators.containsKey(creator.version())) {
      throw new MessageException("Repeat version creater:" + creator.version());
    }
    creators.put(creator.version(), creator);
  }

  protected abstract Version version();

  protected abstract HeartbeatMessage newHeartbeatMessage();

  protected abstract DataMessage newDataMessage(MessageType type, DataBody dataBody);

  protected abstract SystemMessage newSystemMessage(MessageType type, SystemBody systemBody);

}
