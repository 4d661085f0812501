/*
 * Describes adding or removing a forwarding rule and encodes it as a bean. The operation goes
 * under key 1, the source type under key 2, the source itself under key 3, the forwarding type
 * under key 4 and the targets under key 5. The source type decides whether userSource or
 * pageSource is written and read, so only one of the two matters at a time. Targets are carried
 * only for Designated forwarding with a non-empty list; otherwise key 5 is a null property. Each
 * nested enum maps byte codes both ways, and each valueOf turns an unknown code into the first
 * constant instead of failing.
 */
package com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.system;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;
import com.torritix.beethoven.whiteboard.core.property.BeanProperty;
import com.torritix.beethoven.whiteboard.core.property.ByteProperty;
import com.torritix.beethoven.whiteboard.core.property.ListProperty;
import com.torritix.beethoven.whiteboard.core.property.NullProperty;
import com.torritix.beethoven.whiteboard.core.property.Property;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.User_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.data.DataPage_V1_0_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 转发规则请求
 *
 */
public class ForwardingRuleRequest_V1_0_0 extends com.torritix.beethoven.whiteboard.framework.message.system.System {
    /**
     * 操作类型
     */
    private OptType optType;
    /**
     * 转发类型
     */
    private ForwardingType forwardingType;
    /**
     * 转发规则的源类型
     */
    private SourceType sourceType;
    /**
     * 转发规则的发起者
     */
    private User_V1_0_0 userSource;
    /**
     * 转发规则所属的页面
     */
    private DataPage_V1_0_0 pageSource;
    /**
     * 转发规则的接收目标列表
     */
    private List<User_V1_0_0> targets;

    /**
     * Leaves every field null until the setters or decode fill them.
     */
    public ForwardingRuleRequest_V1_0_0() {
    }

    /**
     * Keeps the given targets list itself, not a copy, so later changes the caller makes to that
     * list show up in this object.
     */
    public ForwardingRuleRequest_V1_0_0(OptType optType, ForwardingType forwardingType, SourceType sourceType, User_V1_0_0 userSource, DataPage_V1_0_0 pageSource, List<User_V1_0_0> targets) {
        this.optType = optType;
        this.forwardingType = forwardingType;
        this.sourceType = sourceType;
        this.userSource = userSource;
        this.pageSource = pageSource;
        this.targets = targets;
    }

    public OptType getOptType() {
        return optType;
    }

    public synchronized void setOptType(OptType optType) {
        this.optType = optType;
        emptyCache();
    }

    public ForwardingType getForwardingType() {
        return forwardingType;
    }

    public synchronized void setForwardingType(ForwardingType forwardingType) {
        this.forwardingType = forwardingType;
        emptyCache();
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public synchronized void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
        emptyCache();
    }

    public User_V1_0_0 getUserSource() {
        return userSource;
    }

    public synchronized void setUserSource(User_V1_0_0 userSource) {
        this.userSource = userSource;
        emptyCache();
    }

    public DataPage_V1_0_0 getPageSource() {
        return pageSource;
    }

    public synchronized void setPageSource(DataPage_V1_0_0 pageSource) {
        this.pageSource = pageSource;
        emptyCache();
    }

    public List<User_V1_0_0> getTargets() {
        return targets;
    }

    /**
     * Stores the list reference as given, as the constructor does. A null list or an empty list
     * both lead encode to write a null property under key 5.
     */
    public synchronized void setTargets(List<User_V1_0_0> targets) {
        this.targets = targets;
        emptyCache();
    }

    @Override
    public Property<?> encode() throws MessageException {
        Map<Byte, Property<?>> map = new HashMap<>();
        // getOptType, getSourceType and getForwardingType must be non-null here, because their
        // codes are read without checks.
        map.put((byte) 1, new ByteProperty(getOptType().getCode()));
        map.put((byte) 2, new ByteProperty(getSourceType().getCode()));
        // Any source type other than User writes pageSource. With SourceType.Page, pageSource must
        // therefore be set, and userSource is ignored.
        if (getSourceType() == SourceType.User) {
            map.put((byte) 3, userSource.toProperty());
        } else {
            map.put((byte) 3, pageSource.toProperty());
        }
        map.put((byte) 4, new ByteProperty(getForwardingType().getCode()));
        // For example, Designated with two targets writes a ListProperty of two user properties.
        // Designated with a null or empty list, or Broadcast with any list, falls through to the
        // null property below.
        if (getForwardingType() == ForwardingType.Designated) {
            if (getTargets() != null && !getTargets().isEmpty()) {
                List<Property<?>> targetsList = new ArrayList<>();
                for (User_V1_0_0 u : getTargets()) {
                    targetsList.add(u.toProperty());
                }
                map.put((byte) 5, new ListProperty(targetsList));
            }
        }
        // Ensures key 5 is present in every encoded bean, whichever branch ran above.
        if (!map.containsKey((byte) 5)) {
            map.put((byte) 5, new NullProperty());
        }
        return new BeanProperty(map);
    }

    @Override
    public void decode(Property<?> property) throws MessageException {
        // Expects a BeanProperty whose keys 1, 2 and 4 hold ByteProperty values; any other shape
        // throws ClassCastException.
        BeanProperty beanProperty = (BeanProperty) property;
        Property<?> optTypeProperty = beanProperty.getValue().get((byte) 1);
        Property<?> sourceTypeProperty = beanProperty.getValue().get((byte) 2);
        Property<?> sourceProperty = beanProperty.getValue().get((byte) 3);
        Property<?> forwardingTypeProperty = beanProperty.getValue().get((byte) 4);

        // Codes pass through the enums' valueOf methods, so unknown bytes decode as Add, User or
        // Broadcast instead of failing.
        setOptType(OptType.valueOf(((ByteProperty) optTypeProperty).getValue()));
        setSourceType(SourceType.valueOf(((ByteProperty) sourceTypeProperty).getValue()));
        // Only the source field that matches the decoded type is replaced; the other field keeps
        // its previous value.
        if (getSourceType() == SourceType.User) {
            setUserSource(new User_V1_0_0());
            getUserSource().fromProperty(sourceProperty);
        } else {
            setPageSource(new DataPage_V1_0_0());
            getPageSource().fromProperty(sourceProperty);
        }
        setForwardingType(ForwardingType.valueOf(((ByteProperty) forwardingTypeProperty).getValue()));
        // For Broadcast, key 5 is not read and targets keeps its previous value.
        if (getForwardingType() == ForwardingType.Designated) {
            Property<?> targetsProperty = beanProperty.getValue().get((byte) 5);
            // A missing key 5, a null property or any other non-list property skips the targets.
            // An empty list is skipped below as well, leaving targets as it was.
            if (targetsProperty != null && targetsProperty instanceof ListProperty) {
                // Each element is expected to be a user property.
                List<Property<?>> pList = ((ListProperty) targetsProperty).getValue();
                if (pList != null && !pList.isEmpty()) {
                    // A new list is set before filling, and each element is decoded into its own
                    // fresh User_V1_0_0. The decoded targets therefore never share a list with
                    // earlier state.
                    setTargets(new ArrayList<>());
                    for (Property<?> p:pList){
                        User_V1_0_0 u = new User_V1_0_0();
                        u.fromProperty(p);
                        getTargets().add(u);
                    }
                }
            }
        }
    }

    @Override
    public byte systemType() {
        // Returns 0x02, the code SystemHelper_V1_0_0 matches to create this class.
        return SystemType_V1_0_0.FORWARDING_RULE_REQUEST;
    }

    @Override
    public String toString() {
        return "ForwardingRuleRequest [optType=" + optType + ", forwardingType=" + forwardingType + ", sourceType="
                + sourceType + ", userSource=" + userSource + ", pageSource=" + pageSource + ", targets=" + targets
                + "]";
    }

    /**
     * 转发规则的源类型
     *
     */
    public enum SourceType {
        /**
         * These codes are written under key 2. valueOf maps 1 to Page and every other byte to
         * User, so a code of 5 decodes as User.
         */
        User((byte) 0),
        Page((byte) 1);

        private final byte code;

        SourceType(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return code;
        }

        public static SourceType valueOf(byte code) {
            SourceType type;
            switch (code) {
                case 1:
                    type = Page;
                    break;
                default:
                    type = User;
                    break;
            }
            return type;
        }
    }

    /**
     * 操作类型。
     */
    public enum OptType {
        /**
         * These codes are carried under key 1: 0 for Add and 1 for Remove. valueOf maps any other
         * byte to Add.
         */
        Add((byte) 0),
        Remove((byte) 1);

        private final byte code;

        OptType(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return code;
        }

        public static OptType valueOf(byte code) {
            OptType type;
            switch (code) {
                case 1:
                    type = Remove;
                    break;
                default:
                    type = Add;
            }
            return type;
        }
    }

    /**
     * 转发目的地类型
     *
     */
    public enum ForwardingType {
        /**
         * These codes are carried under key 4. Only Designated, code 1, makes encode and decode
         * use a target list under key 5.
         */
        Broadcast((byte) 0),
        Designated((byte) 1);

        private final byte code;

        ForwardingType(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return code;
        }

        public static ForwardingType valueOf(byte code) {
            ForwardingType type;
            switch (code) {
                case 1:
                    type = Designated;
                    break;
                default:
                    type = Broadcast;
            }
            return type;
        }
    }
}
