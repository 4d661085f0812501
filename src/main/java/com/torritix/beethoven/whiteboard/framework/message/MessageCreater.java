package com.torritix.beethoven.whiteboard.framework.message;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;
import com.torritix.beethoven.whiteboard.core.massage.MessageType;
import com.torritix.beethoven.whiteboard.core.massage.Version;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A registry of per-version factories, with at most one creater per Version, reached through the
 * static create methods.
 */
public abstract class MessageCreater {

  private final static Map<Version, MessageCreater> creaters = new ConcurrentHashMap<>();

  public static HeartbeatMessage createHeartbeatMessage(Version version) {
    MessageCreater creater = creaters.get(version);
    // An unregistered version returns null rather than throwing, so callers must check the result.
    return creater != null ? creater.newHeartbeatMessage() : null;
  }

  public static DataMessage createDataMessage(MessageType type, DataBody body) {
    MessageCreater creater = creaters.get(body.version());
    return creater != null ? creater.newDataMessage(type, body) : null;
  }

  public static SystemMessage createSystemMessage(MessageType type, SystemBody body) {
    MessageCreater creater = creaters.get(body.version());
    return creater != null ? creater.newSystemMessage(type, body) : null;
  }

  public static void registeCreater(MessageCreater creater) throws MessageException {
    // A second creater for the same version is rejected, so the first registration stays in
    // effect.
    if (creaters.containsKey(creater.version())) {
      throw new MessageException("Repeat version creater:" + creater.version());
    }
    creaters.put(creater.version(), creater);
  }

  protected abstract Version version();

  protected abstract HeartbeatMessage newHeartbeatMessage();

  protected abstract DataMessage newDataMessage(MessageType type, DataBody dataBody);

  protected abstract SystemMessage newSystemMessage(MessageType type, SystemBody systemBody);

}
