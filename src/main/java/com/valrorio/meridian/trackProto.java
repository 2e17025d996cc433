/*
 * Defines protobuf-lite messages for asset tracking: tag, zone-event and map-event records nest
 * inside an asset update, updates and requests are batched in list messages, and a separate
 * request carries a location and a floor. Each message keeps private fields that only its Builder
 * changes, and each Builder change first calls copyOnWrite so an already built message keeps its
 * values. Parsing runs the MERGE_FROM_STREAM branch of dynamicMethod on a fresh instance, while
 * writeTo emits fields and getSerializedSize must count exactly the same bytes. One frozen
 * DEFAULT_INSTANCE per class is the parse prototype, the builder template and the source of
 * cleared values.
 */
package com.valrorio.meridian;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

/**
 * Works only as a namespace: it holds the nested message, builder and enum types and has no state
 * of its own.
 */
public final class trackProto {

    /**
     * Private so the holder is never instantiated; callers reach the nested types statically.
     */
    private trackProto() {}

    /**
     * Leaves the registry unchanged, since none of these messages declares extension fields;
     * passing a registry to any parseFrom below therefore gives the same result as passing none.
     */
    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistryLite registry) {
    }
    /**
     * Read-only view that both Tag and Tag.Builder implement, so code that only reads id and name
     * can accept either a finished message or one still being built.
     */
    public interface TagOrBuilder extends MessageLiteOrBuilder {
        
        String getId();
        ByteString getIdBytes();
        
        String getName();
        ByteString getNameBytes();
    }
    /**
     * Holds two UTF-8 strings, id as field 1 and name as field 2; an empty string is both the
     * default and what a missing field reads as. Instances from build or parse are frozen, and
     * every change goes through Tag.Builder.
     */
    public static final class Tag extends GeneratedMessageLite<Tag, Tag.Builder> implements TagOrBuilder {
        /**
         * Starts both strings empty rather than null; every setter below refuses null, so writeTo
         * and getSerializedSize can call isEmpty without a null check.
         */
        private Tag() {
            id_ = "";
            name_ = "";
        }
        /**
         * Field numbers fixed by the wire format: field 1 with length-delimited wire type 2 gives
         * the tag (1 << 3) | 2 = 10 that MERGE_FROM_STREAM matches.
         */
        public static final int ID_FIELD_NUMBER = 1;
        private String id_;
         @Override
         public String getId() {
            return id_;
        }
        @Override
        public ByteString
                getIdBytes() {
            // Encodes the string to UTF-8 on every call, so each call builds a new ByteString;
            // callers reading the bytes often should keep the result.
            return ByteString.copyFromUtf8(id_);
                }
        private void setId(
                String value) {
            // Throwing null raises a NullPointerException, so a null id is refused before it can
            // reach the field.
            if (value == null) { throw null; }
            
            id_ = value;
        }
        private void clearId() {
            
            // Takes the value from the frozen default instance, which is the empty string, so a
            // cleared id is left out by writeTo.
            id_ = getDefaultInstance().getId();
        }
        private void setIdBytes(
                ByteString value) {
            if (value == null) { throw null; }
            // Refuses bytes that are not valid UTF-8 before decoding them, so id_ always
            // round-trips to the same bytes when written as UTF-8.
            checkByteStringIsUtf8(value);
            
            id_ = value.toStringUtf8();
        }
        /**
         * Field 2 with wire type 2 gives the tag byte (2 << 3) | 2 = 18.
         */
        public static final int NAME_FIELD_NUMBER = 2;
        private String name_;
         @Override
         public String getName() {
            return name_;
        }
        @Override
        public ByteString
                getNameBytes() {
            // Like getIdBytes, encodes anew on each call and returns a fresh ByteString.
            return ByteString.copyFromUtf8(name_);
                }
        private void setName(
                String value) {
            // A null name fails here with a NullPointerException and leaves name_ untouched.
            if (value == null) { throw null; }
            
            name_ = value;
        }
        private void clearName() {
            
            name_ = getDefaultInstance().getName();
        }
        private void setNameBytes(
                ByteString value) {
            // The null check runs before the UTF-8 check, so null and invalid bytes fail with
            // different exceptions, and neither changes name_.
            if (value == null) { throw null; }
            checkByteStringIsUtf8(value);
            
            name_ = value.toStringUtf8();
        }
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Empty strings are skipped, matching how the parser reads a missing field as empty; a
            // Tag with both fields empty therefore serializes to zero bytes.
            if (!id_.isEmpty()) {
                output.writeString(1, getId());
            }
            if (!name_.isEmpty()) {
                output.writeString(2, getName());
            }
        }
        
        @Override
        public int getSerializedSize() {
            // A value of -1 means the size has not been computed; the first result is cached
            // because a message is frozen once built or parsed, so its fields no longer change.
            int size = memoizedSerializedSize;
            if (size != -1) return size;
            
            size = 0;
            if (!id_.isEmpty()) {
                // computeStringSize adds the tag byte, the varint length and the UTF-8 bytes; for
                // id "ab" that is 1 + 1 + 2 = 4 bytes.
                size += CodedOutputStream
                        .computeStringSize(1, getId());
            }
            if (!name_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(2, getName());
            }
            // Stores the total so later calls reuse it, including the length prefix written when
            // this Tag is nested inside an AssetUpdate.
            memoizedSerializedSize = size;
            return size;
        }
        
        /**
         * Every parseFrom overload hands DEFAULT_INSTANCE to the runtime as the prototype; the
         * runtime makes a new mutable Tag, runs MERGE_FROM_STREAM on it, freezes it and throws
         * InvalidProtocolBufferException for malformed bytes.
         */
        public static Tag parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        /**
         * The registry reaches MERGE_FROM_STREAM as arg1; Tag has no nested message fields, so it
         * is never consulted there.
         */
        public static Tag parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        /**
         * The whole array is one Tag; trailing bytes are read as further fields, and unknown ones
         * are skipped.
         */
        public static Tag parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static Tag parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        /**
         * Reads the stream to its end and treats all of it as one Tag; use parseDelimitedFrom when
         * several messages share one stream.
         */
        public static Tag parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Tag parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        /**
         * Reads a varint length prefix first and then exactly that many bytes, so messages written
         * one after another with a length prefix can be read back one at a time from the same
         * stream.
         */
        public static Tag parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static Tag parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        /**
         * Reads from an already positioned CodedInputStream; parsing stops at a zero tag, which
         * the stream reports when its end or current limit is reached.
         */
        public static Tag parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static Tag parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        /**
         * The cast is needed because toBuilder is declared on the generic runtime base;
         * NEW_BUILDER in dynamicMethod is what actually returns a Tag.Builder.
         */
        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }
        public static Builder newBuilder(Tag prototype) {
            // Merges the prototype into a fresh builder; since merging copies only non-empty
            // fields and the builder starts empty, the result holds exactly the prototype's
            // values.
            return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }
        /**
         * Mutable front end for Tag: it wraps one Tag instance, reads through it, and routes every
         * change through copyOnWrite and then the Tag's private setters.
         */
        public static final class Builder extends
        GeneratedMessageLite.Builder<
        Tag, Builder>
        implements TagOrBuilder {
            private Builder() {
                // Passes the frozen default as the template; the builder's own mutable instance
                // comes from NEW_MUTABLE_INSTANCE, so the default itself is never written to.
                super(DEFAULT_INSTANCE);
            }
            
            
            @Override
            public String getId() {
                // Reads straight from the wrapped instance, so it reflects every change made
                // through this builder so far.
                return instance.getId();
            }
            @Override
            public ByteString
                    getIdBytes() {
                return instance.getIdBytes();
                    }
            public Builder setId(
                    String value) {
                // copyOnWrite must run before the change: once build() has handed out the wrapped
                // instance, it swaps in a copy so the returned message keeps its values.
                copyOnWrite();
                instance.setId(value);
                return this;
            }
            /**
             * Same copy-first order as the setters; the cleared value is the empty string from the
             * default instance.
             */
            public Builder clearId() {
                copyOnWrite();
                instance.clearId();
                return this;
            }
            public Builder setIdBytes(
                    ByteString value) {
                // Validation happens inside the Tag's setter after the copy, so invalid UTF-8
                // throws but leaves the id as it was.
                copyOnWrite();
                instance.setIdBytes(value);
                return this;
            }
            
            
            
            @Override
            public String getName() {
                return instance.getName();
            }
            @Override
            public ByteString
                    getNameBytes() {
                return instance.getNameBytes();
                    }
            public Builder setName(
                    String value) {
                // A null name throws from the Tag's setter after copyOnWrite; the builder stays
                // usable with its previous name.
                copyOnWrite();
                instance.setName(value);
                return this;
            }
            public Builder clearName() {
                copyOnWrite();
                instance.clearName();
                return this;
            }
            public Builder setNameBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setNameBytes(value);
                return this;
            }
        }
        /**
         * Single hook the lite runtime calls for instance creation, freezing, builders, merging,
         * parsing and parser lookup; each MethodToInvoke value picks one branch, and arg0 and arg1
         * carry its inputs.
         */
        @Override
        @SuppressWarnings("unchecked")
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                // Returns an instance with empty fields that the runtime fills while parsing or
                // hands to a builder.
                return new Tag();
            }
            case IS_INITIALIZED: {
                // Any non-null answer tells the runtime the message is initialized; Tag has no
                // field that must be set, so the answer is always yes.
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // Nothing to freeze: both fields are Java strings, which cannot change, so only
                // messages that hold lists do work here.
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case VISIT: {
                // The visitor decides what VISIT means: the merge visitor copies values across,
                // while other visitors compare or hash the two messages field by field.
                Visitor visitor = (Visitor) arg0;
                Tag other = (Tag) arg1;
                // Each string passes a flag for whether it is non-empty; when merging, a non-empty
                // other.id_ replaces id_ and an empty one leaves it. Merging {id "a", name "x"}
                // with {id "", name "y"} yields {id "a", name "y"}.
                id_ = visitor.visitString(
                        !id_.isEmpty(), id_,
                        !other.id_.isEmpty(), other.id_);
                name_ = visitor.visitString(
                        !name_.isEmpty(), name_,
                        !other.name_.isEmpty(), other.name_);
                if (visitor == GeneratedMessageLite.MergeFromVisitor
                        .INSTANCE) {
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                // Reads tag after tag into this instance until the input ends; a field already set
                // is overwritten, which is how a field seen twice is resolved.
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry =
                        (ExtensionRegistryLite) arg1;
                try {
                    boolean done = false;
                    while (!done) {
                        // readTag returns 0 when the input or its current limit is exhausted,
                        // which ends the loop through case 0.
                        int tag = input.readTag();
                        switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            // Unknown fields are skipped and not stored, so they are lost if this
                            // Tag is written out again; skipField returns false on an end-group
                            // tag, which also stops the loop.
                            if (!input.skipField(tag)) {
                                done = true;
                            }
                            break;
                        }
                        // Tag 10 is field 1 with wire type 2; the string must be valid UTF-8 or
                        // readStringRequireUtf8 throws.
                        case 10: {
                            String s = input.readStringRequireUtf8();

                            // A later occurrence of field 1 replaces an earlier one, so the last
                            // value on the wire wins.
                            id_ = s;
                            break;
                        }
                        // Tag 18 is field 2, (2 << 3) | 2, read the same way as the id.
                        case 18: {
                            String s = input.readStringRequireUtf8();

                            name_ = s;
                            break;
                        }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // This branch cannot throw a checked exception, so parse errors leave wrapped
                    // in a RuntimeException that carries the partly filled Tag; the runtime's
                    // parse helpers unwrap it back into InvalidProtocolBufferException.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    // Plain I/O failures are turned into InvalidProtocolBufferException with the
                    // same message, so callers see one exception type for both.
                    throw new RuntimeException(
                            new InvalidProtocolBufferException(
                                    e.getMessage()).setUnfinishedMessage(this));
                }
            }
            // fall through: merging returns the default instance
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked locking: the unlocked read serves the common case, and the second
                // read under the class lock keeps two threads from each creating a parser. The
                // local name shadows the static field, which is read and written through
                // DEFAULT_INSTANCE.
                com.google.protobuf.Parser<Tag> PARSER = DEFAULT_INSTANCE.PARSER;
                if (PARSER == null) {
                    synchronized (Tag.class) {
                        PARSER = DEFAULT_INSTANCE.PARSER;
                        if (PARSER == null) {
                            // The parser builds new Tags from the default instance, which is why
                            // DEFAULT_INSTANCE must exist before any parsing.
                            PARSER = new DefaultInstanceBasedParser<Tag>(DEFAULT_INSTANCE);
                            DEFAULT_INSTANCE.PARSER = PARSER;
                        }
                    }
                }
                return PARSER;
            }
            }
            // Reached only for a MethodToInvoke value that none of the cases above names.
            throw new UnsupportedOperationException();
        }
        
        private static final Tag DEFAULT_INSTANCE;
        static {
            // Created and frozen once at class load; it is the parse prototype, the builder
            // template and the source of cleared field values.
            DEFAULT_INSTANCE = new Tag();
            DEFAULT_INSTANCE.makeImmutable();
        }
        
        /**
         * volatile makes a parser stored by one thread visible to others without their taking the
         * lock.
         */
        private static volatile com.google.protobuf.Parser<Tag> PARSER;
        
        /**
         * Returns the one shared frozen instance with empty id and name; it is never copied.
         */
        public static Tag getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }
        
        public static Parser<Tag> parser() {
            // Goes through getParserForType, which asks dynamicMethod for GET_PARSER, so the
            // parser is created on first use.
            return DEFAULT_INSTANCE.getParserForType();
        }
    }
    /**
     * Read view of a ZoneEvent shared by the message and its builder; getActionValue exposes the
     * raw wire number, getAction the mapped enum.
     */
    public interface ZoneEventOrBuilder extends MessageLiteOrBuilder {
        
        int getActionValue();
        ZoneEvent.Action getAction();
        
        long getZoneId();
    }
    /**
     * Records an action, EXIT or ENTER, together with a 64-bit zone id that is written as an
     * unsigned varint; an AssetUpdate carries a list of these.
     */
    public static final class ZoneEvent extends GeneratedMessageLite<ZoneEvent, ZoneEvent.Builder> implements ZoneEventOrBuilder {
        /**
         * Both defaults are zero, and zero is exactly what writeTo leaves out, so a new ZoneEvent
         * serializes to no bytes.
         */
        private ZoneEvent() {
            action_ = 0;
            zoneId_ = 0L;
        }
        
        /**
         * Wire values for the action field; UNRECOGNIZED is never produced by forNumber but
         * stands, in getAction, for any number this enum does not name.
         */
        public enum Action
        implements com.google.protobuf.Internal.EnumLite {
            EXIT(0),
            ENTER(1),
            UNRECOGNIZED(-1),
            ;
            
            public static final int EXIT_VALUE = 0;
            public static final int ENTER_VALUE = 1;
            
            
            @Override
            public final int getNumber() {
                return value;
            }
            
            @Deprecated
            public static Action valueOf(int value) {
                return forNumber(value);
            }
            
            /**
             * Maps a wire number to a constant and returns null for anything else, including -1;
             * getAction turns that null into UNRECOGNIZED.
             */
            public static Action forNumber(int value) {
                switch (value) {
                case 0: return EXIT;
                case 1: return ENTER;
                default: return null;
                }
            }
            
            /**
             * Lets the runtime look up constants by number, routed through forNumber.
             */
            public static com.google.protobuf.Internal.EnumLiteMap<Action>
            internalGetValueMap() {
                return internalValueMap;
            }
            private static final com.google.protobuf.Internal.EnumLiteMap<
            Action> internalValueMap =
                    new com.google.protobuf.Internal.EnumLiteMap<Action>() {
                @Override
                public Action findValueByNumber(int number) {
                    return Action.forNumber(number);
                }
            };
            
            
            private final int value;
            
            private Action(int value) {
                this.value = value;
            }
        }
        
        public static final int ACTION_FIELD_NUMBER = 1;
        /**
         * Kept as a raw int, not the enum, so a number this code does not know survives parsing
         * and is written back unchanged.
         */
        private int action_;
        
        @Override
        public int getActionValue() {
            return action_;
        }
        @Override
        public Action getAction() {
            // Unknown numbers come back as UNRECOGNIZED rather than null; for action_ = 7 this
            // returns UNRECOGNIZED while getActionValue still returns 7.
            Action result = Action.forNumber(action_);
            return result == null ? Action.UNRECOGNIZED : result;
        }
        
        /**
         * Stores any int without checking it against the enum, which is how an unknown number can
         * be set on purpose.
         */
        private void setActionValue(int value) {
            action_ = value;
        }
        private void setAction(Action value) {
            // Null is refused with a NullPointerException; otherwise the constant's number is
            // stored.
            if (value == null) { throw null; }
            action_ = value.getNumber();
        }
        private void clearAction() {
            
            // Zero is EXIT, the default, so a cleared action is not written.
            action_ = 0;
        }
        
        public static final int ZONE_ID_FIELD_NUMBER = 2;
        /**
         * Written with writeUInt64, so a negative long goes out as a large unsigned varint of ten
         * bytes.
         */
        private long zoneId_;
        
        @Override
        public long getZoneId() {
            return zoneId_;
        }
        
        private void setZoneId(long value) {
            
            zoneId_ = value;
        }
        private void clearZoneId() {
            
            // Zero is the default and is omitted from the encoded bytes.
            zoneId_ = 0L;
        }
        
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // EXIT has number 0, the default, so an EXIT action is omitted and the reader gets
            // EXIT back from its own default; only other numbers are written.
            if (action_ != Action.EXIT.getNumber()) {
                output.writeEnum(1, action_);
            }
            // A zero zone id is left out for the same reason, so zone 0 cannot be told apart from
            // an unset zone.
            if (zoneId_ != 0L) {
                output.writeUInt64(2, zoneId_);
            }
        }
        
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;
            
            size = 0;
            // Tests the same conditions as writeTo. For ENTER in zone 5, computeEnumSize(1, 1) is
            // 2 and computeUInt64Size(2, 5) is 2, so the total is 4 bytes.
            if (action_ != Action.EXIT.getNumber()) {
                size += CodedOutputStream
                        .computeEnumSize(1, action_);
            }
            if (zoneId_ != 0L) {
                size += CodedOutputStream
                        .computeUInt64Size(2, zoneId_);
            }
            // Cached; the frozen message never changes after this, so the stored value stays
            // correct.
            memoizedSerializedSize = size;
            return size;
        }
        
        /**
         * Same delegation as Tag: the runtime parses into a fresh ZoneEvent made from
         * DEFAULT_INSTANCE and freezes it.
         */
        public static ZoneEvent parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static ZoneEvent parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ZoneEvent parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static ZoneEvent parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static ZoneEvent parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static ZoneEvent parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        /**
         * Length-prefixed read, for ZoneEvents written one after another to a single stream.
         */
        public static ZoneEvent parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static ZoneEvent parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static ZoneEvent parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static ZoneEvent parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }
        public static Builder newBuilder(ZoneEvent prototype) {
            // Only a non-zero action and non-zero zone id are merged in, which are also the only
            // values that can differ from the builder's starting defaults.
            return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }
        /**
         * Mutable front end for ZoneEvent; as in the other builders, each change calls copyOnWrite
         * before touching the wrapped instance.
         */
        public static final class Builder extends
        GeneratedMessageLite.Builder<
        ZoneEvent, Builder>
        implements ZoneEventOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
            
            
            @Override
            public int getActionValue() {
                return instance.getActionValue();
            }
            /**
             * Accepts any number, known or not; getAction on the built message then reports
             * UNRECOGNIZED for unknown ones.
             */
            public Builder setActionValue(int value) {
                copyOnWrite();
                instance.setActionValue(value);
                return this;
            }
            @Override
            public Action getAction() {
                return instance.getAction();
            }
            /**
             * Null is refused inside ZoneEvent.setAction after copyOnWrite, leaving the action
             * unchanged.
             */
            public Builder setAction(Action value) {
                copyOnWrite();
                instance.setAction(value);
                return this;
            }
            public Builder clearAction() {
                copyOnWrite();
                instance.clearAction();
                return this;
            }
            
            
            
            @Override
            public long getZoneId() {
                return instance.getZoneId();
            }
            /**
             * Any long is accepted, negatives included; they are sent as unsigned 64-bit values.
             */
            public Builder setZoneId(long value) {
                copyOnWrite();
                instance.setZoneId(value);
                return this;
            }
            public Builder clearZoneId() {
                copyOnWrite();
                instance.clearZoneId();
                return this;
            }
        }
        @Override
        @SuppressWarnings("unchecked")
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                // A fresh ZoneEvent with action 0 and zone 0, filled by the parser or a builder.
                return new ZoneEvent();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // Both fields are primitives, so there is nothing to freeze.
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                ZoneEvent other = (ZoneEvent) arg1;
                // Zero counts as unset: merging another event whose action is EXIT (0) or whose
                // zone is 0 keeps this event's values, so a merge cannot reset them to zero.
                action_ = visitor.visitInt(action_ != 0, action_, other.action_ != 0, other.action_);
                zoneId_ = visitor.visitLong(zoneId_ != 0L, zoneId_, other.zoneId_ != 0L, other.zoneId_);
                if (visitor == GeneratedMessageLite.MergeFromVisitor
                        .INSTANCE) {
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry =
                        (ExtensionRegistryLite) arg1;
                try {
                    boolean done = false;
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!input.skipField(tag)) {
                                done = true;
                            }
                            break;
                        }
                        case 8: {
                            // Tag 8 is field 1 with varint wire type 0; the raw number is stored
                            // without checking it against Action, so unknown actions are kept.
                            int rawValue = input.readEnum();

                            action_ = rawValue;
                            break;
                        }
                        case 16: {

                            // Tag 16 is field 2, (2 << 3) | 0; a second occurrence overwrites the
                            // first.
                            zoneId_ = input.readUInt64();
                            break;
                        }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // The partly read ZoneEvent travels with the error, as in Tag.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(
                            new InvalidProtocolBufferException(
                                    e.getMessage()).setUnfinishedMessage(this));
                }
            }
            // fall through: merging returns the default instance
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Same lazy, locked parser creation as in Tag, guarded by the ZoneEvent class
                // lock.
                com.google.protobuf.Parser<ZoneEvent> PARSER = DEFAULT_INSTANCE.PARSER;
                if (PARSER == null) {
                    synchronized (ZoneEvent.class) {
                        PARSER = DEFAULT_INSTANCE.PARSER;
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<ZoneEvent>(DEFAULT_INSTANCE);
                            DEFAULT_INSTANCE.PARSER = PARSER;
                        }
                    }
                }
                return PARSER;
            }
            }
            throw new UnsupportedOperationException();
        }
        
        private static final ZoneEvent DEFAULT_INSTANCE;
        static {
            // Frozen at class load; its zero action and zone id are the values the clear methods
            // restore.
            DEFAULT_INSTANCE = new ZoneEvent();
            DEFAULT_INSTANCE.makeImmutable();
        }
        
        private static volatile com.google.protobuf.Parser<ZoneEvent> PARSER;
        
        public static ZoneEvent getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }
        
        public static Parser<ZoneEvent> parser() {
            // Created on first request through GET_PARSER and then reused.
            return DEFAULT_INSTANCE.getParserForType();
        }
    }
    /**
     * Read view shared by MapEvent and its builder: the action as raw number and as enum, and the
     * map id as string and as UTF-8 bytes.
     */
    public interface MapEventOrBuilder extends MessageLiteOrBuilder {
        
        int getActionValue();
        MapEvent.Action getAction();
        
        String getMapId();
        ByteString getMapIdBytes();
    }
    /**
     * Pairs an action with a map id string; it mirrors ZoneEvent except that the target is a
     * string, and it has its own Action enum, so the two enums are distinct types even though
     * their numbers match.
     */
    public static final class MapEvent extends GeneratedMessageLite<MapEvent, MapEvent.Builder> implements MapEventOrBuilder {
        private MapEvent() {
            action_ = 0;
            mapId_ = "";
        }
        
        /**
         * Separate from ZoneEvent.Action; a constant of one cannot be passed where the other is
         * expected, only converted through getNumber and forNumber.
         */
        public enum Action
        implements com.google.protobuf.Internal.EnumLite {
            EXIT(0),
            ENTER(1),
            UNRECOGNIZED(-1),
            ;
            
            public static final int EXIT_VALUE = 0;
            public static final int ENTER_VALUE = 1;
            
            
            @Override
            public final int getNumber() {
                return value;
            }
            
            @Deprecated
            public static Action valueOf(int value) {
                return forNumber(value);
            }
            
            /**
             * Returns null for numbers other than 0 and 1; getAction maps that null to
             * UNRECOGNIZED.
             */
            public static Action forNumber(int value) {
                switch (value) {
                case 0: return EXIT;
                case 1: return ENTER;
                default: return null;
                }
            }
            
            public static com.google.protobuf.Internal.EnumLiteMap<Action>
            internalGetValueMap() {
                return internalValueMap;
            }
            private static final com.google.protobuf.Internal.EnumLiteMap<
            Action> internalValueMap =
                    new com.google.protobuf.Internal.EnumLiteMap<Action>() {
                @Override
                public Action findValueByNumber(int number) {
                    return Action.forNumber(number);
                }
            };
            
            
            private final int value;
            
            private Action(int value) {
                this.value = value;
            }
        }
        
        public static final int ACTION_FIELD_NUMBER = 1;
        /**
         * Raw number kept so unknown actions survive a parse and write back unchanged.
         */
        private int action_;
        
        @Override
        public int getActionValue() {
            return action_;
        }
        @Override
        public Action getAction() {
            Action result = Action.forNumber(action_);
            // For a parsed action_ of 2, this returns UNRECOGNIZED while getActionValue returns 2.
            return result == null ? Action.UNRECOGNIZED : result;
        }
        
        /**
         * No range check, so any int can be stored and later written.
         */
        private void setActionValue(int value) {
            action_ = value;
        }
        private void setAction(Action value) {
            if (value == null) { throw null; }
            action_ = value.getNumber();
        }
        private void clearAction() {
            
            action_ = 0;
        }
        
        public static final int MAP_ID_FIELD_NUMBER = 2;
        /**
         * Never null: the constructor starts it empty and both setters refuse null.
         */
        private String mapId_;
         @Override
         public String getMapId() {
            return mapId_;
        }
        @Override
        public ByteString
                getMapIdBytes() {
            // Encodes the string anew to UTF-8 on each call.
            return ByteString.copyFromUtf8(mapId_);
                }
        private void setMapId(
                String value) {
            if (value == null) { throw null; }
            
            mapId_ = value;
        }
        private void clearMapId() {
            
            // Resets to the default instance's empty string, so the field is omitted on write.
            mapId_ = getDefaultInstance().getMapId();
        }
        private void setMapIdBytes(
                ByteString value) {
            if (value == null) { throw null; }
            // Invalid UTF-8 is refused before decoding, so mapId_ is only ever set from valid
            // text.
            checkByteStringIsUtf8(value);
            
            mapId_ = value.toStringUtf8();
        }
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // EXIT is number 0 and is not written, and an empty map id is skipped too, so a
            // default MapEvent writes nothing.
            if (action_ != Action.EXIT.getNumber()) {
                output.writeEnum(1, action_);
            }
            if (!mapId_.isEmpty()) {
                output.writeString(2, getMapId());
            }
        }
        
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;
            
            size = 0;
            // Mirrors writeTo. For ENTER with map id "m1": 2 bytes for the enum plus 1 + 1 + 2 = 4
            // for the string, 6 in all.
            if (action_ != Action.EXIT.getNumber()) {
                size += CodedOutputStream
                        .computeEnumSize(1, action_);
            }
            if (!mapId_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(2, getMapId());
            }
            memoizedSerializedSize = size;
            return size;
        }
        
        /**
         * Parses into a fresh MapEvent made from DEFAULT_INSTANCE; malformed input throws
         * InvalidProtocolBufferException.
         */
        public static MapEvent parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static MapEvent parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static MapEvent parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static MapEvent parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static MapEvent parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static MapEvent parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        /**
         * Reads a varint length first, then that many bytes as one MapEvent.
         */
        public static MapEvent parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static MapEvent parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static MapEvent parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static MapEvent parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }
        public static Builder newBuilder(MapEvent prototype) {
            // The builder begins empty, and merging copies only set fields, so the result matches
            // the prototype.
            return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }
        /**
         * Each change calls copyOnWrite first, so building a message and then changing the builder
         * leaves the built MapEvent untouched.
         */
        public static final class Builder extends
        GeneratedMessageLite.Builder<
        MapEvent, Builder>
        implements MapEventOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
            
            
            @Override
            public int getActionValue() {
                return instance.getActionValue();
            }
            /**
             * Takes any number; unknown ones show as UNRECOGNIZED through getAction.
             */
            public Builder setActionValue(int value) {
                copyOnWrite();
                instance.setActionValue(value);
                return this;
            }
            @Override
            public Action getAction() {
                return instance.getAction();
            }
            public Builder setAction(Action value) {
                copyOnWrite();
                instance.setAction(value);
                return this;
            }
            public Builder clearAction() {
                copyOnWrite();
                instance.clearAction();
                return this;
            }
            
            
            
            @Override
            public String getMapId() {
                return instance.getMapId();
            }
            @Override
            public ByteString
                    getMapIdBytes() {
                return instance.getMapIdBytes();
                    }
            /**
             * A null map id throws from MapEvent.setMapId after the copy, leaving the builder's
             * value as it was.
             */
            public Builder setMapId(
                    String value) {
                copyOnWrite();
                instance.setMapId(value);
                return this;
            }
            public Builder clearMapId() {
                copyOnWrite();
                instance.clearMapId();
                return this;
            }
            public Builder setMapIdBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setMapIdBytes(value);
                return this;
            }
        }
        @Override
        @SuppressWarnings("unchecked")
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                // A fresh MapEvent with EXIT and an empty map id for the parser or a builder.
                return new MapEvent();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // Both fields are immutable values already, so nothing needs freezing.
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                MapEvent other = (MapEvent) arg1;
                // Merging takes the other's action only when it is non-zero and its map id only
                // when non-empty; merging {ENTER, "a"} with {EXIT, ""} keeps {ENTER, "a"}.
                action_ = visitor.visitInt(action_ != 0, action_, other.action_ != 0, other.action_);
                mapId_ = visitor.visitString(
                        !mapId_.isEmpty(), mapId_,
                        !other.mapId_.isEmpty(), other.mapId_);
                if (visitor == GeneratedMessageLite.MergeFromVisitor
                        .INSTANCE) {
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry =
                        (ExtensionRegistryLite) arg1;
                try {
                    boolean done = false;
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!input.skipField(tag)) {
                                done = true;
                            }
                            break;
                        }
                        // Tag 8 is field 1 as a varint; tag 18 below is field 2 as a
                        // length-delimited string.
                        case 8: {
                            int rawValue = input.readEnum();

                            action_ = rawValue;
                            break;
                        }
                        case 18: {
                            // readStringRequireUtf8 throws on invalid UTF-8, which aborts the
                            // whole parse through the catch blocks below.
                            String s = input.readStringRequireUtf8();

                            mapId_ = s;
                            break;
                        }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(
                            new InvalidProtocolBufferException(
                                    e.getMessage()).setUnfinishedMessage(this));
                }
            }
            // fall through: merging returns the default instance
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Lazy parser creation under the MapEvent class lock, as in the other messages.
                com.google.protobuf.Parser<MapEvent> PARSER = DEFAULT_INSTANCE.PARSER;
                if (PARSER == null) {
                    synchronized (MapEvent.class) {
                        PARSER = DEFAULT_INSTANCE.PARSER;
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<MapEvent>(DEFAULT_INSTANCE);
                            DEFAULT_INSTANCE.PARSER = PARSER;
                        }
                    }
                }
                return PARSER;
            }
            }
            throw new UnsupportedOperationException();
        }
        
        private static final MapEvent DEFAULT_INSTANCE;
        static {
            // Frozen at class load; its EXIT action and empty map id are the cleared values.
            DEFAULT_INSTANCE = new MapEvent();
            DEFAULT_INSTANCE.makeImmutable();
        }
        
        private static volatile com.google.protobuf.Parser<MapEvent> PARSER;
        
        public static MapEvent getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }
        
        public static Parser<MapEvent> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }
    /**
     * Read view shared by AssetUpdate and its builder, covering the scalar fields and four
     * repeated fields; on a built message the list getters return its frozen lists.
     */
    public interface AssetUpdateOrBuilder extends MessageLiteOrBuilder {
        
        String getMac();
        ByteString getMacBytes();
        
        String getId();
        ByteString getIdBytes();
        
        String getName();
        ByteString getNameBytes();
        
        String getLocationId();
        ByteString getLocationIdBytes();
        
        String getMapId();
        ByteString getMapIdBytes();
        
        double getX();
        
        double getY();
        
        int getEventTypeValue();
        AssetUpdate.EventType getEventType();
        
        long getTimestamp();
        
        String getCreated();
        ByteString getCreatedBytes();
        
        String getModified();
        ByteString getModifiedBytes();
        
        String getExternalId();
        ByteString getExternalIdBytes();
        
        String getImageUrl();
        ByteString getImageUrlBytes();
        
        double getBatteryLevel();
        
        double getControlX();
        
        double getControlY();
        
        boolean getIsControlTag();
        
        long getCurrentZoneId();
        
        /**
         * Tags appear both as whole Tag messages here and as bare id strings in getTagIdsList; the
         * two lists are stored and written separately and nothing keeps them in step.
         */
        List<Tag>
        getTagsList();
        Tag getTags(int index);
        int getTagsCount();
        
        
        List<String>
        getTagIdsList();
        int getTagIdsCount();
        String getTagIds(int index);
        ByteString
                getTagIdsBytes(int index);
        
        List<ZoneEvent>
        getZoneEventsList();
        ZoneEvent getZoneEvents(int index);
        int getZoneEventsCount();
        
        List<MapEvent>
        getMapEventsList();
        MapEvent getMapEvents(int index);
        int getMapEventsCount();
    }
    /**
     * Carries one asset's state: identifying strings, a position as doubles, an event type, a
     * numeric timestamp and zone, control fields, and four lists of nested tags, tag ids, zone
     * events and map events. Scalars are written only when they differ from their default, while
     * each list element is written as its own occurrence of its field.
     */
    public static final class AssetUpdate extends GeneratedMessageLite<AssetUpdate, AssetUpdate.Builder> implements AssetUpdateOrBuilder {
        /**
         * Lists start as the shared empty protobuf list; the ensure...IsMutable helpers swap in a
         * private copy before the first change, so the shared list is never modified.
         */
        private AssetUpdate() {
            mac_ = "";
            id_ = "";
            name_ = "";
            locationId_ = "";
            mapId_ = "";
            x_ = 0D;
            y_ = 0D;
            eventType_ = 0;
            timestamp_ = 0L;
            created_ = "";
            modified_ = "";
            externalId_ = "";
            imageUrl_ = "";
            batteryLevel_ = 0D;
            controlX_ = 0D;
            controlY_ = 0D;
            isControlTag_ = false;
            currentZoneId_ = 0L;
            tags_ = emptyProtobufList();
            tagIds_ = emptyProtobufList();
            zoneEvents_ = emptyProtobufList();
            mapEvents_ = emptyProtobufList();
        }
        
        /**
         * Wire values for field 8; DELETE is 0 and is therefore the default, so an AssetUpdate
         * with no event type set reads as DELETE.
         */
        public enum EventType
        implements com.google.protobuf.Internal.EnumLite {
            DELETE(0),
            UPDATE(1),
            UNRECOGNIZED(-1),
            ;
            
            public static final int DELETE_VALUE = 0;
            public static final int UPDATE_VALUE = 1;
            
            
            @Override
            public final int getNumber() {
                return value;
            }
            
            @Deprecated
            public static EventType valueOf(int value) {
                return forNumber(value);
            }
            
            /**
             * Returns null for anything but 0 and 1; getEventType turns that into UNRECOGNIZED.
             */
            public static EventType forNumber(int value) {
                switch (value) {
                case 0: return DELETE;
                case 1: return UPDATE;
                default: return null;
                }
            }
            
            public static com.google.protobuf.Internal.EnumLiteMap<EventType>
            internalGetValueMap() {
                return internalValueMap;
            }
            private static final com.google.protobuf.Internal.EnumLiteMap<
            EventType> internalValueMap =
                    new com.google.protobuf.Internal.EnumLiteMap<EventType>() {
                @Override
                public EventType findValueByNumber(int number) {
                    return EventType.forNumber(number);
                }
            };
            
            
            private final int value;
            
            private EventType(int value) {
                this.value = value;
            }
        }
        
        private int bitField0_;
        public static final int MAC_FIELD_NUMBER = 1;
        /**
         * Like every string field here, never null: the constructor sets it empty and each setter
         * refuses null.
         */
        private String mac_;
         @Override
         public String getMac() {
            return mac_;
        }
        @Override
        public ByteString
                getMacBytes() {
            // Encodes to a new UTF-8 ByteString on each call.
            return ByteString.copyFromUtf8(mac_);
                }
        private void setMac(
                String value) {
            if (value == null) { throw null; }
            
            mac_ = value;
        }
        private void clearMac() {
            
            mac_ = getDefaultInstance().getMac();
        }
        private void setMacBytes(
                ByteString value) {
            if (value == null) { throw null; }
            // Invalid UTF-8 is refused before decoding, so the field only ever holds text from
            // valid bytes.
            checkByteStringIsUtf8(value);
            
            mac_ = value.toStringUtf8();
        }
        public static final int ID_FIELD_NUMBER = 2;
        private String id_;
         @Override
         public String getId() {
            return id_;
        }
        @Override
        public ByteString
                getIdBytes() {
            return ByteString.copyFromUtf8(id_);
                }
        private void setId(
                String value) {
            if (value == null) { throw null; }
            
            id_ = value;
        }
        private void clearId() {
            
            id_ = getDefaultInstance().getId();
        }
        private void setIdBytes(
                ByteString value) {
            if (value == null) { throw null; }
            checkByteStringIsUtf8(value);
            
            id_ = value.toStringUtf8();
        }
        public static final int NAME_FIELD_NUMBER = 3;
        private String name_;
         @Override
         public String getName() {
            return name_;
        }
        @Override
        public ByteString
                getNameBytes() {
            return ByteString.copyFromUtf8(name_);
                }
        private void setName(
                String value) {
            if (value == null) { throw null; }
            
            name_ = value;
        }
        private void clearName() {
            
            name_ = getDefaultInstance().getName();
        }
        private void setNameBytes(
                ByteString value) {
            if (value == null) { throw null; }
            checkByteStringIsUtf8(value);
            
            name_ = value.toStringUtf8();
        }
        public static final int LOCATION_ID_FIELD_NUMBER = 4;
        private String locationId_;
         @Override
         public String getLocationId() {
            return locationId_;
        }
        @Override
        public ByteString
                getLocationIdBytes() {
            return ByteString.copyFromUtf8(locationId_);
                }
        private void setLocationId(
                String value) {
            if (value == null) { throw null; }
            
            locationId_ = value;
        }
        private void clearLocationId() {
            
            locationId_ = getDefaultInstance().getLocationId();
        }
        private void setLocationIdBytes(
                ByteString value) {
            if (value == null) { throw null; }
            checkByteStringIsUtf8(value);
            
            locationId_ = value.toStringUtf8();
        }
        public static final int MAP_ID_FIELD_NUMBER = 5;
        private String mapId_;
         @Override
         public String getMapId() {
            return mapId_;
        }
        @Override
        public ByteString
                getMapIdBytes() {
            return ByteString.copyFromUtf8(mapId_);
                }
        private void setMapId(
                String value) {
            if (value == null) { throw null; }
            
            mapId_ = value;
        }
        private void clearMapId() {
            
            mapId_ = getDefaultInstance().getMapId();
        }
        private void setMapIdBytes(
                ByteString value) {
            if (value == null) { throw null; }
            checkByteStringIsUtf8(value);
            
            mapId_ = value.toStringUtf8();
        }
        public static final int X_FIELD_NUMBER = 6;
        /**
         * Written as a fixed 8-byte double under tag 49, (6 << 3) | 1.
         */
        private double x_;
        
        @Override
        public double getX() {
            return x_;
        }
        
        private void setX(double value) {
            
            x_ = value;
        }
        private void clearX() {
            
            x_ = 0D;
        }
        
        public static final int Y_FIELD_NUMBER = 7;
        /**
         * Same encoding as x, under tag 57, (7 << 3) | 1.
         */
        private double y_;
        
        @Override
        public double getY() {
            return y_;
        }
        
        private void setY(double value) {
            
            y_ = value;
        }
        private void clearY() {
            
            y_ = 0D;
        }
        
        public static final int EVENT_TYPE_FIELD_NUMBER = 8;
        /**
         * Raw number, so unknown event types survive a parse and are written back as they came.
         */
        private int eventType_;
        
        @Override
        public int getEventTypeValue() {
            return eventType_;
        }
        @Override
        public EventType getEventType() {
            // A parsed event type of 5 comes back here as UNRECOGNIZED while getEventTypeValue
            // still returns 5.
            EventType result = EventType.forNumber(eventType_);
            return result == null ? EventType.UNRECOGNIZED : result;
        }
        
        /**
         * Accepts any int without checking it against EventType.
         */
        private void setEventTypeValue(int value) {
            eventType_ = value;
        }
        private void setEventType(EventType value) {
            if (value == null) { throw null; }
            eventType_ = value.getNumber();
        }
        private void clearEventType() {
            
            // Zero is DELETE, the default, so a cleared event type is not written.
            eventType_ = 0;
        }
        
        public static final int TIMESTAMP_FIELD_NUMBER = 9;
        /**
         * Written as a signed varint with writeInt64, so a negative timestamp takes ten bytes and
         * a zero timestamp is not written at all.
         */
        private long timestamp_;
        
        @Override
        public long getTimestamp() {
            return timestamp_;
        }
        
        private void setTimestamp(long value) {
            
            timestamp_ = value;
        }
        private void clearTimestamp() {
            
            timestamp_ = 0L;
        }
        
        public static final int CREATED_FIELD_NUMBER = 10;
        /**
         * String field 10; like the other strings, it is omitted when empty.
         */
        private String created_;
         @Override
         public String getCreated() {
            return created_;
        }
        @Override
        public ByteString
                getCreatedBytes() {
            return ByteString.copyFromUtf8(created_);
                }
        private void setCreated(
                String value) {
            if (value == null) { throw null; }
            
            created_ = value;
        }
        private void clearCreated() {
            
            created_ = getDefaultInstance().getCreated();
        }
        private void setCreatedBytes(
                ByteString value) {
            if (value == null) { throw null; }
            checkByteStringIsUtf8(value);
            
            created_ = value.toStringUtf8();
        }
        public static final int MODIFIED_FIELD_NUMBER = 11;
        private String modified_;
         @Override
         public String getModified() {
            return modified_;
        }
        @Override
        public ByteString
                getModifiedBytes() {
            return ByteString.copyFromUtf8(modified_);
                }
        private void setModified(
                String value) {
            if (value == null) { throw null; }
            
            modified_ = value;
        }
        private void clearModified() {
            
            modified_ = getDefaultInstance().getModified();
        }
        private void setModifiedBytes(
                ByteString value) {
            if (value == null) { throw null; }
            checkByteStringIsUtf8(value);
            
            modified_ = value.toStringUtf8();
        }
        public static final int EXTERNAL_ID_FIELD_NUMBER = 12;
        private String externalId_;
         @Override
         public String getExternalId() {
            return externalId_;
        }
        @Override
        public ByteString
                getExternalIdBytes() {
            return ByteString.copyFromUtf8(externalId_);
                }
        private void setExternalId(
                String value) {
            if (value == null) { throw null; }
            
            externalId_ = value;
        }
        private void clearExternalId() {
            
            externalId_ = getDefaultInstance().getExternalId();
        }
        private void setExternalIdBytes(
                ByteString value) {
            if (value == null) { throw null; }
            checkByteStringIsUtf8(value);
            
            externalId_ = value.toStringUtf8();
        }
        public static final int IMAGE_URL_FIELD_NUMBER = 13;
        private String imageUrl_;
         @Override
         public String getImageUrl() {
            return imageUrl_;
        }
        @Override
        public ByteString
                getImageUrlBytes() {
            return ByteString.copyFromUtf8(imageUrl_);
                }
        private void setImageUrl(
                String value) {
            if (value == null) { throw null; }
            
            imageUrl_ = value;
        }
        private void clearImageUrl() {
            
            imageUrl_ = getDefaultInstance().getImageUrl();
        }
        private void setImageUrlBytes(
                ByteString value) {
            if (value == null) { throw null; }
            checkByteStringIsUtf8(value);
            
            imageUrl_ = value.toStringUtf8();
        }
        public static final int BATTERY_LEVEL_FIELD_NUMBER = 14;
        /**
         * Zero is treated as unset, so a battery level of exactly 0.0 is not written and reads
         * back as 0.0 from the default.
         */
        private double batteryLevel_;
        
        @Override
        public double getBatteryLevel() {
            return batteryLevel_;
        }
        
        private void setBatteryLevel(double value) {
            
            batteryLevel_ = value;
        }
        private void clearBatteryLevel() {
            
            batteryLevel_ = 0D;
        }
        
        public static final int CONTROL_X_FIELD_NUMBER = 15;
        /**
         * Double at field 15, tag 121, which still fits in one byte.
         */
        private double controlX_;
        
        @Override
        public double getControlX() {
            return controlX_;
        }
        
        private void setControlX(double value) {
            
            controlX_ = value;
        }
        private void clearControlX() {
            
            controlX_ = 0D;
        }
        
        public static final int CONTROL_Y_FIELD_NUMBER = 16;
        /**
         * Double at field 16, whose tag 129 needs two varint bytes.
         */
        private double controlY_;
        
        @Override
        public double getControlY() {
            return controlY_;
        }
        
        private void setControlY(double value) {
            
            controlY_ = value;
        }
        private void clearControlY() {
            
            controlY_ = 0D;
        }
        
        public static final int IS_CONTROL_TAG_FIELD_NUMBER = 17;
        /**
         * Only true is written; false is the default and reads back the same.
         */
        private boolean isControlTag_;
        
        @Override
        public boolean getIsControlTag() {
            return isControlTag_;
        }
        
        private void setIsControlTag(boolean value) {
            
            isControlTag_ = value;
        }
        private void clearIsControlTag() {
            
            isControlTag_ = false;
        }
        
        public static final int CURRENT_ZONE_ID_FIELD_NUMBER = 18;
        /**
         * Written with writeInt64, so negative values take ten bytes and zero is omitted.
         */
        private long currentZoneId_;
        
        @Override
        public long getCurrentZoneId() {
            return currentZoneId_;
        }
        
        private void setCurrentZoneId(long value) {
            
            currentZoneId_ = value;
        }
        private void clearCurrentZoneId() {
            
            currentZoneId_ = 0L;
        }
        
        public static final int TAGS_FIELD_NUMBER = 19;
        /**
         * Holds whole Tag messages; once the AssetUpdate is frozen this list is frozen too.
         */
        private com.google.protobuf.Internal.ProtobufList<Tag> tags_;
         @Override
         public List<Tag> getTagsList() {
            // Returns the internal list itself; on a built or parsed message it has been frozen by
            // MAKE_IMMUTABLE.
            return tags_;
        }
        /**
         * Same list, typed as the read view so callers can treat each element as a TagOrBuilder.
         */
        public List<? extends TagOrBuilder>
                getTagsOrBuilderList() {
            return tags_;
                }
        @Override
        public int getTagsCount() {
            // Count of whole Tag messages only; ids in tagIds_ are counted separately.
            return tags_.size();
        }
        @Override
        public Tag getTags(int index) {
            // Throws IndexOutOfBoundsException for an index outside 0 to getTagsCount() - 1, per
            // the List contract.
            return tags_.get(index);
        }
        public TagOrBuilder getTagsOrBuilder(
                int index) {
            return tags_.get(index);
                }
        /**
         * Swaps in a modifiable copy only when the current list is frozen or the shared empty
         * list; later calls find it modifiable and change it in place.
         */
        private void ensureTagsIsMutable() {
            if (!tags_.isModifiable()) {
                tags_ =
                        GeneratedMessageLite.mutableCopy(tags_);
            }
        }
        private void setTags(
                int index, Tag value) {
            // Null elements are refused before the list is touched, so a failed call leaves tags_
            // as it was.
            if (value == null) {
                throw null;
            }
            ensureTagsIsMutable();
            tags_.set(index, value);
        }
        private void setTags(
                int index, Tag.Builder builderForValue) {
            ensureTagsIsMutable();
            // build() snapshots the given builder, so later changes to that builder do not reach
            // this list.
            tags_.set(index, builderForValue.build());
        }
        private void addTags(Tag value) {
            if (value == null) {
                throw null;
            }
            ensureTagsIsMutable();
            tags_.add(value);
        }
        private void addTags(
                int index, Tag value) {
            if (value == null) {
                throw null;
            }
            ensureTagsIsMutable();
            // Inserts at index and shifts later elements right; an index equal to the current size
            // appends.
            tags_.add(index, value);
        }
        private void addTags(
                Tag.Builder builderForValue) {
            ensureTagsIsMutable();
            tags_.add(builderForValue.build());
        }
        private void addTags(
                int index, Tag.Builder builderForValue) {
            ensureTagsIsMutable();
            tags_.add(index, builderForValue.build());
        }
        private void addAllTags(
                Iterable<? extends Tag> values) {
            ensureTagsIsMutable();
            // Appends every element of values, in iteration order, to the now modifiable list.
            com.google.protobuf.AbstractMessageLite.addAll(
                    values, tags_);
        }
        private void clearTags() {
            // Replaces the list with the shared empty one instead of clearing in place, so a list
            // still referenced by a built message is not emptied.
            tags_ = emptyProtobufList();
        }
        private void removeTags(int index) {
            ensureTagsIsMutable();
            // Removes and shifts the rest left; an index out of range throws from the list.
            tags_.remove(index);
        }
        
        public static final int TAG_IDS_FIELD_NUMBER = 20;
        /**
         * Plain id strings, separate from tags_; each element is written as its own field-20
         * entry.
         */
        private com.google.protobuf.Internal.ProtobufList<String> tagIds_;
         @Override
         public List<String>
         getTagIdsList() {
            return tagIds_;
        }
        @Override
        public int getTagIdsCount() {
            // Counts ids, including any empty strings that were added.
            return tagIds_.size();
        }
        @Override
        public String getTagIds(int index) {
            return tagIds_.get(index);
        }
        @Override
        public ByteString
                getTagIdsBytes(int index) {
            // Encodes the chosen element to UTF-8 on each call.
            return ByteString.copyFromUtf8(
                    tagIds_.get(index));
                }
        private void ensureTagIdsIsMutable() {
            if (!tagIds_.isModifiable()) {
                tagIds_ =
                        GeneratedMessageLite.mutableCopy(tagIds_);
            }
        }
        private void setTagIds(
                int index,
                String value) {
            // Null is refused before the list is copied, so a failed call leaves tagIds_
            // unchanged.
            if (value == null) { throw null; }
            ensureTagIdsIsMutable();
            tagIds_.set(index, value);
        }
        private void addTagIds(
                String value) {
            if (value == null) { throw null; }
            ensureTagIdsIsMutable();
            tagIds_.add(value);
        }
        private void addAllTagIds(
                Iterable<String> values) {
            ensureTagIdsIsMutable();
            // Appends each string in order; the list is made modifiable first.
            com.google.protobuf.AbstractMessageLite.addAll(
                    values, tagIds_);
        }
        private void clearTagIds() {
            tagIds_ = emptyProtobufList();
        }
        private void addTagIdsBytes(
                ByteString value) {
            if (value == null) { throw null; }
            // The bytes are validated before the list is made mutable, so invalid UTF-8 is refused
            // without copying the list.
            checkByteStringIsUtf8(value);
            ensureTagIdsIsMutable();
            tagIds_.add(value.toStringUtf8());
        }
        
        public static final int ZONE_EVENTS_FIELD_NUMBER = 21;
        /**
         * Nested ZoneEvent messages in arrival order; order is kept through write and parse.
         */
        private com.google.protobuf.Internal.ProtobufList<ZoneEvent> zoneEvents_;
         @Override
         public List<ZoneEvent> getZoneEventsList() {
            return zoneEvents_;
        }
        public List<? extends ZoneEventOrBuilder>
                getZoneEventsOrBuilderList() {
            return zoneEvents_;
                }
        @Override
        public int getZoneEventsCount() {
            return zoneEvents_.size();
        }
        @Override
        public ZoneEvent getZoneEvents(int index) {
            return zoneEvents_.get(index);
        }
        public ZoneEventOrBuilder getZoneEventsOrBuilder(
                int index) {
            return zoneEvents_.get(index);
                }
        /**
         * Copies the list only while it is frozen or shared, so repeated adds do not copy again.
         */
        private void ensureZoneEventsIsMutable() {
            if (!zoneEvents_.isModifiable()) {
                zoneEvents_ =
                        GeneratedMessageLite.mutableCopy(zoneEvents_);
            }
        }
        private void setZoneEvents(
                int index, ZoneEvent value) {
            if (value == null) {
                throw null;
            }
            ensureZoneEventsIsMutable();
            zoneEvents_.set(index, value);
        }
        /**
         * The builder is built now; the stored ZoneEvent is frozen and no longer tied to the
         * builder.
         */
        private void setZoneEvents(
                int index, ZoneEvent.Builder builderForValue) {
            ensureZoneEventsIsMutable();
            zoneEvents_.set(index, builderForValue.build());
        }
        private void addZoneEvents(ZoneEvent value) {
            if (value == null) {
                throw null;
            }
            ensureZoneEventsIsMutable();
            zoneEvents_.add(value);
        }
        private void addZoneEvents(
                int index, ZoneEvent value) {
            if (value == null) {
                throw null;
            }
            ensureZoneEventsIsMutable();
            zoneEvents_.add(index, value);
        }
        private void addZoneEvents(
                ZoneEvent.Builder builderForValue) {
            ensureZoneEventsIsMutable();
            zoneEvents_.add(builderForValue.build());
        }
        private void addZoneEvents(
                int index, ZoneEvent.Builder builderForValue) {
            ensureZoneEventsIsMutable();
            zoneEvents_.add(index, builderForValue.build());
        }
        private void addAllZoneEvents(
                Iterable<? extends ZoneEvent> values) {
            ensureZoneEventsIsMutable();
            com.google.protobuf.AbstractMessageLite.addAll(
                    values, zoneEvents_);
        }
        private void clearZoneEvents() {
            // Assigns a fresh reference to the shared empty list rather than clearing, so a built
            // message holding the old list keeps its elements.
            zoneEvents_ = emptyProtobufList();
        }
        private void removeZoneEvents(int index) {
            ensureZoneEventsIsMutable();
            zoneEvents_.remove(index);
        }
        
        public static final int MAP_EVENTS_FIELD_NUMBER = 22;
        /**
         * Nested MapEvent messages in arrival order.
         */
        private com.google.protobuf.Internal.ProtobufList<MapEvent> mapEvents_;
         @Override
         public List<MapEvent> getMapEventsList() {
            return mapEvents_;
        }
        public List<? extends MapEventOrBuilder>
                getMapEventsOrBuilderList() {
            return mapEvents_;
                }
        @Override
        public int getMapEventsCount() {
            return mapEvents_.size();
        }
        @Override
        public MapEvent getMapEvents(int index) {
            return mapEvents_.get(index);
        }
        public MapEventOrBuilder getMapEventsOrBuilder(
                int index) {
            return mapEvents_.get(index);
                }
        /**
         * Same copy-before-change rule as the other list helpers.
         */
        private void ensureMapEventsIsMutable() {
            if (!mapEvents_.isModifiable()) {
                mapEvents_ =
                        GeneratedMessageLite.mutableCopy(mapEvents_);
            }
        }
        private void setMapEvents(
                int index, MapEvent value) {
            if (value == null) {
                throw null;
            }
            ensureMapEventsIsMutable();
            mapEvents_.set(index, value);
        }
        private void setMapEvents(
                int index, MapEvent.Builder builderForValue) {
            ensureMapEventsIsMutable();
            mapEvents_.set(index, builderForValue.build());
        }
        /**
         * Null is refused before any change to mapEvents_.
         */
        private void addMapEvents(MapEvent value) {
            if (value == null) {
                throw null;
            }
            ensureMapEventsIsMutable();
            mapEvents_.add(value);
        }
        private void addMapEvents(
                int index, MapEvent value) {
            if (value == null) {
                throw null;
            }
            ensureMapEventsIsMutable();
            mapEvents_.add(index, value);
        }
        private void addMapEvents(
                MapEvent.Builder builderForValue) {
            ensureMapEventsIsMutable();
            mapEvents_.add(builderForValue.build());
        }
        private void addMapEvents(
                int index, MapEvent.Builder builderForValue) {
            ensureMapEventsIsMutable();
            mapEvents_.add(index, builderForValue.build());
        }
        private void addAllMapEvents(
                Iterable<? extends MapEvent> values) {
            ensureMapEventsIsMutable();
            com.google.protobuf.AbstractMessageLite.addAll(
                    values, mapEvents_);
        }
        private void clearMapEvents() {
            // Shared empty list again; the first later add copies it before writing.
            mapEvents_ = emptyProtobufList();
        }
        private void removeMapEvents(int index) {
            ensureMapEventsIsMutable();
            mapEvents_.remove(index);
        }
        
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Fields are written in field-number order, each scalar only when it differs from its
            // default; the lists follow, every element as a separate entry under its own field
            // number.
            if (!mac_.isEmpty()) {
                output.writeString(1, getMac());
            }
            if (!id_.isEmpty()) {
                output.writeString(2, getId());
            }
            if (!name_.isEmpty()) {
                output.writeString(3, getName());
            }
            if (!locationId_.isEmpty()) {
                output.writeString(4, getLocationId());
            }
            if (!mapId_.isEmpty()) {
                output.writeString(5, getMapId());
            }
            // x_ != 0D is false for -0.0 as well as 0.0, so a negative zero is not written and
            // reads back as positive zero; NaN differs from zero and is written.
            if (x_ != 0D) {
                output.writeDouble(6, x_);
            }
            if (y_ != 0D) {
                output.writeDouble(7, y_);
            }
            // DELETE is 0 and not written; a reader sees the missing field as DELETE again.
            if (eventType_ != EventType.DELETE.getNumber()) {
                output.writeEnum(8, eventType_);
            }
            // A timestamp of 0 is indistinguishable from an unset one after a round trip.
            if (timestamp_ != 0L) {
                output.writeInt64(9, timestamp_);
            }
            if (!created_.isEmpty()) {
                output.writeString(10, getCreated());
            }
            if (!modified_.isEmpty()) {
                output.writeString(11, getModified());
            }
            if (!externalId_.isEmpty()) {
                output.writeString(12, getExternalId());
            }
            if (!imageUrl_.isEmpty()) {
                output.writeString(13, getImageUrl());
            }
            if (batteryLevel_ != 0D) {
                output.writeDouble(14, batteryLevel_);
            }
            if (controlX_ != 0D) {
                output.writeDouble(15, controlX_);
            }
            if (controlY_ != 0D) {
                output.writeDouble(16, controlY_);
            }
            // Only true is written, taking 3 bytes: a two-byte tag for field 17 and one byte for
            // the value.
            if (isControlTag_) {
                output.writeBool(17, isControlTag_);
            }
            if (currentZoneId_ != 0L) {
                output.writeInt64(18, currentZoneId_);
            }
            // Each Tag is written with a length prefix taken from its own getSerializedSize, then
            // its bytes.
            for (int i = 0; i < tags_.size(); i++) {
                output.writeMessage(19, tags_.get(i));
            }
            // Each id is written as a separate field-20 string; an empty id is still written,
            // unlike the scalar string fields.
            for (int i = 0; i < tagIds_.size(); i++) {
                output.writeString(20, tagIds_.get(i));
            }
            // One field-21 entry per ZoneEvent, each with its own length prefix.
            for (int i = 0; i < zoneEvents_.size(); i++) {
                output.writeMessage(21, zoneEvents_.get(i));
            }
            for (int i = 0; i < mapEvents_.size(); i++) {
                output.writeMessage(22, mapEvents_.get(i));
            }
        }
        
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;
            
            size = 0;
            // Must skip exactly the same defaults as writeTo, or the length prefix written for a
            // nested AssetUpdate would not match its bytes.
            if (!mac_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(1, getMac());
            }
            if (!id_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(2, getId());
            }
            if (!name_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(3, getName());
            }
            if (!locationId_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(4, getLocationId());
            }
            if (!mapId_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(5, getMapId());
            }
            if (x_ != 0D) {
                // A double costs its tag plus 8 bytes: 9 for x at field 6, whose tag 49 fits in
                // one byte.
                size += CodedOutputStream
                        .computeDoubleSize(6, x_);
            }
            if (y_ != 0D) {
                size += CodedOutputStream
                        .computeDoubleSize(7, y_);
            }
            if (eventType_ != EventType.DELETE.getNumber()) {
                size += CodedOutputStream
                        .computeEnumSize(8, eventType_);
            }
            if (timestamp_ != 0L) {
                // A negative timestamp costs 1 + 10 = 11 bytes, a timestamp of 300 costs 1 + 2 =
                // 3.
                size += CodedOutputStream
                        .computeInt64Size(9, timestamp_);
            }
            if (!created_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(10, getCreated());
            }
            if (!modified_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(11, getModified());
            }
            if (!externalId_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(12, getExternalId());
            }
            if (!imageUrl_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(13, getImageUrl());
            }
            if (batteryLevel_ != 0D) {
                size += CodedOutputStream
                        .computeDoubleSize(14, batteryLevel_);
            }
            if (controlX_ != 0D) {
                size += CodedOutputStream
                        .computeDoubleSize(15, controlX_);
            }
            if (controlY_ != 0D) {
                // Field 16's tag, (16 << 3) | 1 = 129, needs two varint bytes, so this double
                // costs 10 bytes rather than 9.
                size += CodedOutputStream
                        .computeDoubleSize(16, controlY_);
            }
            if (isControlTag_) {
                // Field 17 costs a two-byte tag (136) plus one byte for true, 3 bytes in all.
                size += CodedOutputStream
                        .computeBoolSize(17, isControlTag_);
            }
            if (currentZoneId_ != 0L) {
                size += CodedOutputStream
                        .computeInt64Size(18, currentZoneId_);
            }
            for (int i = 0; i < tags_.size(); i++) {
                // Each nested message costs its tag, a varint length and its own size; an empty
                // Tag costs 2 + 1 + 0 = 3 bytes, since field 19's tag 154 takes two bytes.
                size += CodedOutputStream
                        .computeMessageSize(19, tags_.get(i));
            }
            {
                // String bodies and their length prefixes are summed first and the tags added
                // below. For tagIds ["x"], dataSize is 1 + 1 = 2, plus 2 for the tag, giving 4.
                int dataSize = 0;
                for (int i = 0; i < tagIds_.size(); i++) {
                    dataSize += CodedOutputStream
                            .computeStringSizeNoTag(tagIds_.get(i));
                }
                size += dataSize;
                // field 20 takes a two-byte tag per element
                size += 2 * getTagIdsList().size();
            }
            for (int i = 0; i < zoneEvents_.size(); i++) {
                // Field 21's tag 170 also takes two bytes, so even an empty ZoneEvent costs 3
                // bytes here.
                size += CodedOutputStream
                        .computeMessageSize(21, zoneEvents_.get(i));
            }
            for (int i = 0; i < mapEvents_.size(); i++) {
                // Field 22's tag 178 takes two bytes as well.
                size += CodedOutputStream
                        .computeMessageSize(22, mapEvents_.get(i));
            }
            // Cached for reuse by writeMessage when this update is nested in an AssetUpdateList.
            memoizedSerializedSize = size;
            return size;
        }
        
        /**
         * Nested Tags, ZoneEvents and MapEvents are parsed with their own parsers inside
         * MERGE_FROM_STREAM, so one call decodes the whole tree.
         */
        public static AssetUpdate parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static AssetUpdate parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static AssetUpdate parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static AssetUpdate parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static AssetUpdate parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static AssetUpdate parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        /**
         * Reads one length-prefixed AssetUpdate, leaving the stream positioned at the next
         * message.
         */
        public static AssetUpdate parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static AssetUpdate parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static AssetUpdate parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static AssetUpdate parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }
        /**
         * The prototype's lists are appended to the builder's empty lists, so the builder starts
         * with the same elements in the same order.
         */
        public static Builder newBuilder(AssetUpdate prototype) {
            return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }
        /**
         * Wraps one AssetUpdate; every setter, adder and remover calls copyOnWrite before
         * delegating, so lists shared with an already built message are copied instead of changed.
         */
        public static final class Builder extends
        GeneratedMessageLite.Builder<
        AssetUpdate, Builder>
        implements AssetUpdateOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
            
            
            @Override
            public String getMac() {
                return instance.getMac();
            }
            @Override
            public ByteString
                    getMacBytes() {
                return instance.getMacBytes();
                    }
            public Builder setMac(
                    String value) {
                // Copy first, then set; a null value throws from the message's setter after the
                // copy.
                copyOnWrite();
                instance.setMac(value);
                return this;
            }
            public Builder clearMac() {
                copyOnWrite();
                instance.clearMac();
                return this;
            }
            public Builder setMacBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setMacBytes(value);
                return this;
            }
            
            
            
            @Override
            public String getId() {
                return instance.getId();
            }
            @Override
            public ByteString
                    getIdBytes() {
                return instance.getIdBytes();
                    }
            public Builder setId(
                    String value) {
                copyOnWrite();
                instance.setId(value);
                return this;
            }
            public Builder clearId() {
                copyOnWrite();
                instance.clearId();
                return this;
            }
            public Builder setIdBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setIdBytes(value);
                return this;
            }
            
            
            
            @Override
            public String getName() {
                return instance.getName();
            }
            @Override
            public ByteString
                    getNameBytes() {
                return instance.getNameBytes();
                    }
            public Builder setName(
                    String value) {
                copyOnWrite();
                instance.setName(value);
                return this;
            }
            public Builder clearName() {
                copyOnWrite();
                instance.clearName();
                return this;
            }
            public Builder setNameBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setNameBytes(value);
                return this;
            }
            
            
            
            @Override
            public String getLocationId() {
                return instance.getLocationId();
            }
            @Override
            public ByteString
                    getLocationIdBytes() {
                return instance.getLocationIdBytes();
                    }
            public Builder setLocationId(
                    String value) {
                copyOnWrite();
                instance.setLocationId(value);
                return this;
            }
            public Builder clearLocationId() {
                copyOnWrite();
                instance.clearLocationId();
                return this;
            }
            public Builder setLocationIdBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setLocationIdBytes(value);
                return this;
            }
            
            
            
            @Override
            public String getMapId() {
                return instance.getMapId();
            }
            @Override
            public ByteString
                    getMapIdBytes() {
                return instance.getMapIdBytes();
                    }
            public Builder setMapId(
                    String value) {
                copyOnWrite();
                instance.setMapId(value);
                return this;
            }
            public Builder clearMapId() {
                copyOnWrite();
                instance.clearMapId();
                return this;
            }
            public Builder setMapIdBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setMapIdBytes(value);
                return this;
            }
            
            
            
            @Override
            public double getX() {
                return instance.getX();
            }
            /**
             * Setting 0.0 is allowed but leaves the field out of the encoded bytes, the same as
             * clearX.
             */
            public Builder setX(double value) {
                copyOnWrite();
                instance.setX(value);
                return this;
            }
            public Builder clearX() {
                copyOnWrite();
                instance.clearX();
                return this;
            }
            
            
            
            @Override
            public double getY() {
                return instance.getY();
            }
            public Builder setY(double value) {
                copyOnWrite();
                instance.setY(value);
                return this;
            }
            public Builder clearY() {
                copyOnWrite();
                instance.clearY();
                return this;
            }
            
            
            
            @Override
            public int getEventTypeValue() {
                return instance.getEventTypeValue();
            }
            /**
             * Accepts numbers outside EventType; they are written back unchanged and read as
             * UNRECOGNIZED through getEventType.
             */
            public Builder setEventTypeValue(int value) {
                copyOnWrite();
                instance.setEventTypeValue(value);
                return this;
            }
            @Override
            public EventType getEventType() {
                return instance.getEventType();
            }
            /**
             * Null throws from the message's setter after the copy, leaving the event type as it
             * was.
             */
            public Builder setEventType(EventType value) {
                copyOnWrite();
                instance.setEventType(value);
                return this;
            }
            public Builder clearEventType() {
                copyOnWrite();
                instance.clearEventType();
                return this;
            }
            
            
            
            @Override
            public long getTimestamp() {
                return instance.getTimestamp();
            }
            public Builder setTimestamp(long value) {
                copyOnWrite();
                instance.setTimestamp(value);
                return this;
            }
            public Builder clearTimestamp() {
                copyOnWrite();
                instance.clearTimestamp();
                return this;
            }
            
            
            
            @Override
            public String getCreated() {
                return instance.getCreated();
            }
            @Override
            public ByteString
                    getCreatedBytes() {
                return instance.getCreatedBytes();
                    }
            public Builder setCreated(
                    String value) {
                copyOnWrite();
                instance.setCreated(value);
                return this;
            }
            public Builder clearCreated() {
                copyOnWrite();
                instance.clearCreated();
                return this;
            }
            public Builder setCreatedBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setCreatedBytes(value);
                return this;
            }
            
            
            
            @Override
            public String getModified() {
                return instance.getModified();
            }
            @Override
            public ByteString
                    getModifiedBytes() {
                return instance.getModifiedBytes();
                    }
            public Builder setModified(
                    String value) {
                copyOnWrite();
                instance.setModified(value);
                return this;
            }
            public Builder clearModified() {
                copyOnWrite();
                instance.clearModified();
                return this;
            }
            public Builder setModifiedBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setModifiedBytes(value);
                return this;
            }
            
            
            
            @Override
            public String getExternalId() {
                return instance.getExternalId();
            }
            @Override
            public ByteString
                    getExternalIdBytes() {
                return instance.getExternalIdBytes();
                    }
            public Builder setExternalId(
                    String value) {
                copyOnWrite();
                instance.setExternalId(value);
                return this;
            }
            public Builder clearExternalId() {
                copyOnWrite();
                instance.clearExternalId();
                return this;
            }
            public Builder setExternalIdBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setExternalIdBytes(value);
                return this;
            }
            
            
            
            @Override
            public String getImageUrl() {
                return instance.getImageUrl();
            }
            @Override
            public ByteString
                    getImageUrlBytes() {
                return instance.getImageUrlBytes();
                    }
            public Builder setImageUrl(
                    String value) {
                copyOnWrite();
                instance.setImageUrl(value);
                return this;
            }
            public Builder clearImageUrl() {
                copyOnWrite();
                instance.clearImageUrl();
                return this;
            }
            public Builder setImageUrlBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setImageUrlBytes(value);
                return this;
            }
            
            
            
            @Override
            public double getBatteryLevel() {
                return instance.getBatteryLevel();
            }
            public Builder setBatteryLevel(double value) {
                copyOnWrite();
                instance.setBatteryLevel(value);
                return this;
            }
            public Builder clearBatteryLevel() {
                copyOnWrite();
                instance.clearBatteryLevel();
                return this;
            }
            
            
            
            @Override
            public double getControlX() {
                return instance.getControlX();
            }
            public Builder setControlX(double value) {
                copyOnWrite();
                instance.setControlX(value);
                return this;
            }
            public Builder clearControlX() {
                copyOnWrite();
                instance.clearControlX();
                return this;
            }
            
            
            
            @Override
            public double getControlY() {
                return instance.getControlY();
            }
            public Builder setControlY(double value) {
                copyOnWrite();
                instance.setControlY(value);
                return this;
            }
            public Builder clearControlY() {
                copyOnWrite();
                instance.clearControlY();
                return this;
            }
            
            
            
            @Override
            public boolean getIsControlTag() {
                return instance.getIsControlTag();
            }
            /**
             * Setting false has the same encoded effect as clearing: the field is not written.
             */
            public Builder setIsControlTag(boolean value) {
                copyOnWrite();
                instance.setIsControlTag(value);
                return this;
            }
            public Builder clearIsControlTag() {
                copyOnWrite();
                instance.clearIsControlTag();
                return this;
            }
            
            
            
            @Override
            public long getCurrentZoneId() {
                return instance.getCurrentZoneId();
            }
            public Builder setCurrentZoneId(long value) {
                copyOnWrite();
                instance.setCurrentZoneId(value);
                return this;
            }
            public Builder clearCurrentZoneId() {
                copyOnWrite();
                instance.clearCurrentZoneId();
                return this;
            }
            
            
            @Override
            public List<Tag> getTagsList() {
                // Wrapped read-only so callers cannot change the builder's list behind
                // copyOnWrite; elements change only through the builder methods.
                return Collections.unmodifiableList(
                        instance.getTagsList());
            }
            @Override
            public int getTagsCount() {
                return instance.getTagsCount();
            }
            @Override
            public Tag getTags(int index) {
                return instance.getTags(index);
            }
            /**
             * Replaces one existing element; the index must already be in range.
             */
            public Builder setTags(
                    int index, Tag value) {
                copyOnWrite();
                instance.setTags(index, value);
                return this;
            }
            public Builder setTags(
                    int index, Tag.Builder builderForValue) {
                copyOnWrite();
                instance.setTags(index, builderForValue);
                return this;
            }
            /**
             * Null is refused in the message's addTags after copyOnWrite, so a failed call leaves
             * the list unchanged.
             */
            public Builder addTags(Tag value) {
                copyOnWrite();
                instance.addTags(value);
                return this;
            }
            public Builder addTags(
                    int index, Tag value) {
                copyOnWrite();
                instance.addTags(index, value);
                return this;
            }
            /**
             * The given builder is built at this moment; later edits to it are not seen here.
             */
            public Builder addTags(
                    Tag.Builder builderForValue) {
                copyOnWrite();
                instance.addTags(builderForValue);
                return this;
            }
            public Builder addTags(
                    int index, Tag.Builder builderForValue) {
                copyOnWrite();
                instance.addTags(index, builderForValue);
                return this;
            }
            /**
             * Appends all values after the existing elements.
             */
            public Builder addAllTags(
                    Iterable<? extends Tag> values) {
                copyOnWrite();
                instance.addAllTags(values);
                return this;
            }
            public Builder clearTags() {
                copyOnWrite();
                instance.clearTags();
                return this;
            }
            /**
             * Out-of-range indexes throw from the underlying list after copyOnWrite.
             */
            public Builder removeTags(int index) {
                copyOnWrite();
                instance.removeTags(index);
                return this;
            }
            
            
            @Override
            public List<String>
            getTagIdsList() {
                // Read-only wrapper around the live list, so it reflects later additions made
                // through this builder.
                return Collections.unmodifiableList(
                        instance.getTagIdsList());
            }
            @Override
            public int getTagIdsCount() {
                return instance.getTagIdsCount();
            }
            @Override
            public String getTagIds(int index) {
                return instance.getTagIds(index);
            }
            @Override
            public ByteString
                    getTagIdsBytes(int index) {
                return instance.getTagIdsBytes(index);
                    }
            public Builder setTagIds(
                    int index,
                    String value) {
                copyOnWrite();
                instance.setTagIds(index, value);
                return this;
            }
            public Builder addTagIds(
                    String value) {
                copyOnWrite();
                instance.addTagIds(value);
                return this;
            }
            public Builder addAllTagIds(
                    Iterable<String> values) {
                copyOnWrite();
                instance.addAllTagIds(values);
                return this;
            }
            public Builder clearTagIds() {
                copyOnWrite();
                instance.clearTagIds();
                return this;
            }
            /**
             * The bytes must be valid UTF-8; they are decoded and appended as a string.
             */
            public Builder addTagIdsBytes(
                    ByteString value) {
                copyOnWrite();
                instance.addTagIdsBytes(value);
                return this;
            }
            
            
            @Override
            public List<ZoneEvent> getZoneEventsList() {
                // Read-only view; use the add and remove methods to change it.
                return Collections.unmodifiableList(
                        instance.getZoneEventsList());
            }
            @Override
            public int getZoneEventsCount() {
                return instance.getZoneEventsCount();
            }
            @Override
            public ZoneEvent getZoneEvents(int index) {
                return instance.getZoneEvents(index);
            }
            public Builder setZoneEvents(
                    int index, ZoneEvent value) {
                copyOnWrite();
                instance.setZoneEvents(index, value);
                return this;
            }
            public Builder setZoneEvents(
                    int index, ZoneEvent.Builder builderForValue) {
                copyOnWrite();
                instance.setZoneEvents(index, builderForValue);
                return this;
            }
            public Builder addZoneEvents(ZoneEvent value) {
                copyOnWrite();
                instance.addZoneEvents(value);
                return this;
            }
            public Builder addZoneEvents(
                    int index, ZoneEvent value) {
                copyOnWrite();
                instance.addZoneEvents(index, value);
                return this;
            }
            public Builder addZoneEvents(
                    ZoneEvent.Builder builderForValue) {
                copyOnWrite();
                instance.addZoneEvents(builderForValue);
                return this;
            }
            public Builder addZoneEvents(
                    int index, ZoneEvent.Builder builderForValue) {
                copyOnWrite();
                instance.addZoneEvents(index, builderForValue);
                return this;
            }
            public Builder addAllZoneEvents(
                    Iterable<? extends ZoneEvent> values) {
                copyOnWrite();
                instance.addAllZoneEvents(values);
                return this;
            }
            public Builder clearZoneEvents() {
                copyOnWrite();
                instance.clearZoneEvents();
                return this;
            }
            public Builder removeZoneEvents(int index) {
                copyOnWrite();
                instance.removeZoneEvents(index);
                return this;
            }
            
            
            @Override
            public List<MapEvent> getMapEventsList() {
                // Read-only view of the builder's current MapEvent list.
                return Collections.unmodifiableList(
                        instance.getMapEventsList());
            }
            @Override
            public int getMapEventsCount() {
                return instance.getMapEventsCount();
            }
            @Override
            public MapEvent getMapEvents(int index) {
                return instance.getMapEvents(index);
            }
            public Builder setMapEvents(
                    int index, MapEvent value) {
                copyOnWrite();
                instance.setMapEvents(index, value);
                return this;
            }
            public Builder setMapEvents(
                    int index, MapEvent.Builder builderForValue) {
                copyOnWrite();
                instance.setMapEvents(index, builderForValue);
                return this;
            }
            public Builder addMapEvents(MapEvent value) {
                copyOnWrite();
                instance.addMapEvents(value);
                return this;
            }
            public Builder addMapEvents(
                    int index, MapEvent value) {
                copyOnWrite();
                instance.addMapEvents(index, value);
                return this;
            }
            public Builder addMapEvents(
                    MapEvent.Builder builderForValue) {
                copyOnWrite();
                instance.addMapEvents(builderForValue);
                return this;
            }
            public Builder addMapEvents(
                    int index, MapEvent.Builder builderForValue) {
                copyOnWrite();
                instance.addMapEvents(index, builderForValue);
                return this;
            }
            public Builder addAllMapEvents(
                    Iterable<? extends MapEvent> values) {
                copyOnWrite();
                instance.addAllMapEvents(values);
                return this;
            }
            public Builder clearMapEvents() {
                copyOnWrite();
                instance.clearMapEvents();
                return this;
            }
            public Builder removeMapEvents(int index) {
                copyOnWrite();
                instance.removeMapEvents(index);
                return this;
            }
        }
        @Override
        @SuppressWarnings("unchecked")
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                // A fresh AssetUpdate with empty strings, zeros and shared empty lists.
                return new AssetUpdate();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // Freezes all four lists so the built or parsed message cannot be changed through
                // its list getters; strings and primitives need no freezing.
                tags_.makeImmutable();
                tagIds_.makeImmutable();
                zoneEvents_.makeImmutable();
                mapEvents_.makeImmutable();
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                AssetUpdate other = (AssetUpdate) arg1;
                // Each string, number and double counts as set only when non-default, so merging
                // never overwrites a value here with an empty or zero one.
                mac_ = visitor.visitString(
                        !mac_.isEmpty(), mac_,
                        !other.mac_.isEmpty(), other.mac_);
                id_ = visitor.visitString(
                        !id_.isEmpty(), id_,
                        !other.id_.isEmpty(), other.id_);
                name_ = visitor.visitString(
                        !name_.isEmpty(), name_,
                        !other.name_.isEmpty(), other.name_);
                locationId_ = visitor.visitString(
                        !locationId_.isEmpty(), locationId_,
                        !other.locationId_.isEmpty(), other.locationId_);
                mapId_ = visitor.visitString(
                        !mapId_.isEmpty(), mapId_,
                        !other.mapId_.isEmpty(), other.mapId_);
                // Merging a point whose x is 0.0 keeps this message's x, so a coordinate cannot be
                // reset to 0 by merging.
                x_ = visitor.visitDouble(x_ != 0D, x_, other.x_ != 0D, other.x_);
                y_ = visitor.visitDouble(y_ != 0D, y_, other.y_ != 0D, other.y_);
                eventType_ = visitor.visitInt(eventType_ != 0, eventType_, other.eventType_ != 0, other.eventType_);
                timestamp_ = visitor.visitLong(timestamp_ != 0L, timestamp_, other.timestamp_ != 0L, other.timestamp_);
                created_ = visitor.visitString(
                        !created_.isEmpty(), created_,
                        !other.created_.isEmpty(), other.created_);
                modified_ = visitor.visitString(
                        !modified_.isEmpty(), modified_,
                        !other.modified_.isEmpty(), other.modified_);
                externalId_ = visitor.visitString(
                        !externalId_.isEmpty(), externalId_,
                        !other.externalId_.isEmpty(), other.externalId_);
                imageUrl_ = visitor.visitString(
                        !imageUrl_.isEmpty(), imageUrl_,
                        !other.imageUrl_.isEmpty(), other.imageUrl_);
                batteryLevel_ = visitor.visitDouble(batteryLevel_ != 0D, batteryLevel_, other.batteryLevel_ != 0D, other.batteryLevel_);
                controlX_ = visitor.visitDouble(controlX_ != 0D, controlX_, other.controlX_ != 0D, other.controlX_);
                controlY_ = visitor.visitDouble(controlY_ != 0D, controlY_, other.controlY_ != 0D, other.controlY_);
                // The boolean is its own set flag: merging another update with false keeps a true
                // here, while one with true sets it.
                isControlTag_ = visitor.visitBoolean(isControlTag_, isControlTag_, other.isControlTag_, other.isControlTag_);
                currentZoneId_ = visitor.visitLong(currentZoneId_ != 0L, currentZoneId_, other.currentZoneId_ != 0L, other.currentZoneId_);
                // When merging, the other's elements are appended after this message's, so merging
                // updates holding 2 and 3 tags leaves 5.
                tags_= visitor.visitList(tags_, other.tags_);
                tagIds_= visitor.visitList(tagIds_, other.tagIds_);
                zoneEvents_= visitor.visitList(zoneEvents_, other.zoneEvents_);
                mapEvents_= visitor.visitList(mapEvents_, other.mapEvents_);
                if (visitor == GeneratedMessageLite.MergeFromVisitor
                        .INSTANCE) {
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry =
                        (ExtensionRegistryLite) arg1;
                try {
                    boolean done = false;
                    // Reads every field until the end of input; scalars keep the last value seen,
                    // while list fields gain one element per occurrence.
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!input.skipField(tag)) {
                                done = true;
                            }
                            break;
                        }
                        // Tags 10, 18, 26, 34 and 42 are fields 1 to 5 as length-delimited
                        // strings, (n << 3) | 2.
                        case 10: {
                            String s = input.readStringRequireUtf8();

                            mac_ = s;
                            break;
                        }
                        case 18: {
                            String s = input.readStringRequireUtf8();

                            id_ = s;
                            break;
                        }
                        case 26: {
                            String s = input.readStringRequireUtf8();

                            name_ = s;
                            break;
                        }
                        case 34: {
                            String s = input.readStringRequireUtf8();

                            locationId_ = s;
                            break;
                        }
                        case 42: {
                            String s = input.readStringRequireUtf8();

                            mapId_ = s;
                            break;
                        }
                        // Tag 49 is field 6 with wire type 1, a fixed 8-byte double; 57 below is
                        // field 7.
                        case 49: {

                            x_ = input.readDouble();
                            break;
                        }
                        case 57: {

                            y_ = input.readDouble();
                            break;
                        }
                        // Tag 64 is field 8 as a varint; the raw number is stored whether or not
                        // EventType names it.
                        case 64: {
                            int rawValue = input.readEnum();

                            eventType_ = rawValue;
                            break;
                        }
                        // Tag 72 is field 9, read as a signed int64.
                        case 72: {

                            timestamp_ = input.readInt64();
                            break;
                        }
                        // Tags 82, 90, 98 and 106 are fields 10 to 13 as strings.
                        case 82: {
                            String s = input.readStringRequireUtf8();

                            created_ = s;
                            break;
                        }
                        case 90: {
                            String s = input.readStringRequireUtf8();

                            modified_ = s;
                            break;
                        }
                        case 98: {
                            String s = input.readStringRequireUtf8();

                            externalId_ = s;
                            break;
                        }
                        case 106: {
                            String s = input.readStringRequireUtf8();

                            imageUrl_ = s;
                            break;
                        }
                        // Tags 113, 121 and 129 are fields 14 to 16 as fixed doubles.
                        case 113: {

                            batteryLevel_ = input.readDouble();
                            break;
                        }
                        case 121: {

                            controlX_ = input.readDouble();
                            break;
                        }
                        case 129: {

                            controlY_ = input.readDouble();
                            break;
                        }
                        // Tag 136 is field 17; readBool treats any non-zero varint as true.
                        case 136: {

                            isControlTag_ = input.readBool();
                            break;
                        }
                        // Tag 144 is field 18 as a signed int64.
                        case 144: {

                            currentZoneId_ = input.readInt64();
                            break;
                        }
                        case 154: {
                            // The list may still be the frozen shared empty list, so it is swapped
                            // for a modifiable copy before the first add; later adds reuse it.
                            if (!tags_.isModifiable()) {
                                tags_ =
                                        mutableCopy(tags_);
                            }
                            // readMessage reads a length prefix and parses exactly that many bytes
                            // as one Tag, passing the same registry down.
                            tags_.add(
                                    input.readMessage(Tag.parser(), extensionRegistry));
                            break;
                        }
                        // Tag 162 is field 20; each occurrence appends one id, so three field-20
                        // entries give three ids.
                        case 162: {
                            String s = input.readStringRequireUtf8();

                            if (!tagIds_.isModifiable()) {
                                tagIds_ =
                                        mutableCopy(tagIds_);
                            }
                            tagIds_.add(s);
                            break;
                        }
                        // Tag 170 is field 21, one nested ZoneEvent per occurrence.
                        case 170: {
                            if (!zoneEvents_.isModifiable()) {
                                zoneEvents_ =
                                        mutableCopy(zoneEvents_);
                            }
                            zoneEvents_.add(
                                    input.readMessage(ZoneEvent.parser(), extensionRegistry));
                            break;
                        }
                        // Tag 178 is field 22, one nested MapEvent per occurrence.
                        case 178: {
                            if (!mapEvents_.isModifiable()) {
                                mapEvents_ =
                                        mutableCopy(mapEvents_);
                            }
                            mapEvents_.add(
                                    input.readMessage(MapEvent.parser(), extensionRegistry));
                            break;
                        }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Parse errors leave with the partly filled AssetUpdate attached, including
                    // whatever list elements had been read so far.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(
                            new InvalidProtocolBufferException(
                                    e.getMessage()).setUnfinishedMessage(this));
                }
            }
            // fall through: merging returns the default instance
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Lazy parser creation under the AssetUpdate class lock; nested messages use their
                // own parsers.
                com.google.protobuf.Parser<AssetUpdate> PARSER = DEFAULT_INSTANCE.PARSER;
                if (PARSER == null) {
                    synchronized (AssetUpdate.class) {
                        PARSER = DEFAULT_INSTANCE.PARSER;
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<AssetUpdate>(DEFAULT_INSTANCE);
                            DEFAULT_INSTANCE.PARSER = PARSER;
                        }
                    }
                }
                return PARSER;
            }
            }
            throw new UnsupportedOperationException();
        }
        
        private static final AssetUpdate DEFAULT_INSTANCE;
        static {
            // Frozen at class load, which also freezes its empty lists.
            DEFAULT_INSTANCE = new AssetUpdate();
            DEFAULT_INSTANCE.makeImmutable();
        }
        
        private static volatile com.google.protobuf.Parser<AssetUpdate> PARSER;
        
        public static AssetUpdate getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }
        
        public static Parser<AssetUpdate> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }
    /**
     * Read view of the batch shared by the list message and its builder.
     */
    public interface AssetUpdateListOrBuilder extends MessageLiteOrBuilder {
        
        List<AssetUpdate>
        getAssetUpdatesList();
        AssetUpdate getAssetUpdates(int index);
        int getAssetUpdatesCount();
    }
    /**
     * Batches AssetUpdate messages in one repeated field 1; the order of elements is the order on
     * the wire.
     */
    public static final class AssetUpdateList extends GeneratedMessageLite<AssetUpdateList, AssetUpdateList.Builder> implements AssetUpdateListOrBuilder {
        /**
         * Starts with the shared empty list, copied only when the first element is added.
         */
        private AssetUpdateList() {
            assetUpdates_ = emptyProtobufList();
        }
        public static final int ASSET_UPDATES_FIELD_NUMBER = 1;
        private com.google.protobuf.Internal.ProtobufList<AssetUpdate> assetUpdates_;
         @Override
         public List<AssetUpdate> getAssetUpdatesList() {
            // Returns the internal list, which is frozen once the message is built or parsed.
            return assetUpdates_;
        }
        public List<? extends AssetUpdateOrBuilder>
                getAssetUpdatesOrBuilderList() {
            return assetUpdates_;
                }
        @Override
        public int getAssetUpdatesCount() {
            return assetUpdates_.size();
        }
        @Override
        public AssetUpdate getAssetUpdates(int index) {
            return assetUpdates_.get(index);
        }
        public AssetUpdateOrBuilder getAssetUpdatesOrBuilder(
                int index) {
            return assetUpdates_.get(index);
                }
        private void ensureAssetUpdatesIsMutable() {
            // Copies the list only while it is frozen or shared.
            if (!assetUpdates_.isModifiable()) {
                assetUpdates_ =
                        GeneratedMessageLite.mutableCopy(assetUpdates_);
            }
        }
        private void setAssetUpdates(
                int index, AssetUpdate value) {
            // Null is refused before the list is copied or changed.
            if (value == null) {
                throw null;
            }
            ensureAssetUpdatesIsMutable();
            assetUpdates_.set(index, value);
        }
        private void setAssetUpdates(
                int index, AssetUpdate.Builder builderForValue) {
            ensureAssetUpdatesIsMutable();
            assetUpdates_.set(index, builderForValue.build());
        }
        private void addAssetUpdates(AssetUpdate value) {
            if (value == null) {
                throw null;
            }
            ensureAssetUpdatesIsMutable();
            assetUpdates_.add(value);
        }
        private void addAssetUpdates(
                int index, AssetUpdate value) {
            if (value == null) {
                throw null;
            }
            ensureAssetUpdatesIsMutable();
            assetUpdates_.add(index, value);
        }
        private void addAssetUpdates(
                AssetUpdate.Builder builderForValue) {
            ensureAssetUpdatesIsMutable();
            assetUpdates_.add(builderForValue.build());
        }
        private void addAssetUpdates(
                int index, AssetUpdate.Builder builderForValue) {
            ensureAssetUpdatesIsMutable();
            assetUpdates_.add(index, builderForValue.build());
        }
        private void addAllAssetUpdates(
                Iterable<? extends AssetUpdate> values) {
            ensureAssetUpdatesIsMutable();
            // Appends every update in iteration order.
            com.google.protobuf.AbstractMessageLite.addAll(
                    values, assetUpdates_);
        }
        private void clearAssetUpdates() {
            // Swaps in the shared empty list rather than clearing the current one in place.
            assetUpdates_ = emptyProtobufList();
        }
        private void removeAssetUpdates(int index) {
            ensureAssetUpdatesIsMutable();
            assetUpdates_.remove(index);
        }
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Each element is written as its own field-1 entry with a length prefix; an empty
            // batch writes nothing.
            for (int i = 0; i < assetUpdates_.size(); i++) {
                output.writeMessage(1, assetUpdates_.get(i));
            }
        }
        
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;
            
            size = 0;
            // An empty AssetUpdate still costs 2 bytes (tag 10 and length 0), so three empty
            // updates give 6 bytes and parse back as three elements.
            for (int i = 0; i < assetUpdates_.size(); i++) {
                size += CodedOutputStream
                        .computeMessageSize(1, assetUpdates_.get(i));
            }
            memoizedSerializedSize = size;
            return size;
        }
        
        public static AssetUpdateList parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static AssetUpdateList parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static AssetUpdateList parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static AssetUpdateList parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static AssetUpdateList parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static AssetUpdateList parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static AssetUpdateList parseDelimitedFrom(InputStream input)
                throws IOException {
            // Reads one length-prefixed batch; the nested updates inside are not length-prefixed
            // separately beyond their field entries.
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static AssetUpdateList parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static AssetUpdateList parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static AssetUpdateList parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }
        public static Builder newBuilder(AssetUpdateList prototype) {
            return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }
        public static final class Builder extends
        GeneratedMessageLite.Builder<
        AssetUpdateList, Builder>
        implements AssetUpdateListOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
            
            
            @Override
            public List<AssetUpdate> getAssetUpdatesList() {
                // Read-only wrapper so the builder's list changes only through its methods.
                return Collections.unmodifiableList(
                        instance.getAssetUpdatesList());
            }
            @Override
            public int getAssetUpdatesCount() {
                return instance.getAssetUpdatesCount();
            }
            @Override
            public AssetUpdate getAssetUpdates(int index) {
                return instance.getAssetUpdates(index);
            }
            public Builder setAssetUpdates(
                    int index, AssetUpdate value) {
                copyOnWrite();
                instance.setAssetUpdates(index, value);
                return this;
            }
            public Builder setAssetUpdates(
                    int index, AssetUpdate.Builder builderForValue) {
                copyOnWrite();
                instance.setAssetUpdates(index, builderForValue);
                return this;
            }
            /**
             * Null throws from the message's add method after copyOnWrite, leaving the batch
             * unchanged.
             */
            public Builder addAssetUpdates(AssetUpdate value) {
                copyOnWrite();
                instance.addAssetUpdates(value);
                return this;
            }
            public Builder addAssetUpdates(
                    int index, AssetUpdate value) {
                copyOnWrite();
                instance.addAssetUpdates(index, value);
                return this;
            }
            public Builder addAssetUpdates(
                    AssetUpdate.Builder builderForValue) {
                copyOnWrite();
                instance.addAssetUpdates(builderForValue);
                return this;
            }
            public Builder addAssetUpdates(
                    int index, AssetUpdate.Builder builderForValue) {
                copyOnWrite();
                instance.addAssetUpdates(index, builderForValue);
                return this;
            }
            public Builder addAllAssetUpdates(
                    Iterable<? extends AssetUpdate> values) {
                copyOnWrite();
                instance.addAllAssetUpdates(values);
                return this;
            }
            public Builder clearAssetUpdates() {
                copyOnWrite();
                instance.clearAssetUpdates();
                return this;
            }
            public Builder removeAssetUpdates(int index) {
                copyOnWrite();
                instance.removeAssetUpdates(index);
                return this;
            }
        }
        @Override
        @SuppressWarnings("unchecked")
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new AssetUpdateList();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // Freezes the batch list so callers of a built or parsed batch cannot add or
                // remove updates.
                assetUpdates_.makeImmutable();
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                AssetUpdateList other = (AssetUpdateList) arg1;
                // When merging, the other batch's updates are appended after this one's.
                assetUpdates_= visitor.visitList(assetUpdates_, other.assetUpdates_);
                if (visitor == GeneratedMessageLite.MergeFromVisitor
                        .INSTANCE) {
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry =
                        (ExtensionRegistryLite) arg1;
                try {
                    boolean done = false;
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!input.skipField(tag)) {
                                done = true;
                            }
                            break;
                        }
                        // Tag 10 is field 1 as a length-delimited nested AssetUpdate.
                        case 10: {
                            if (!assetUpdates_.isModifiable()) {
                                assetUpdates_ =
                                        mutableCopy(assetUpdates_);
                            }
                            // Each nested update is parsed completely, including its own lists,
                            // before being appended.
                            assetUpdates_.add(
                                    input.readMessage(AssetUpdate.parser(), extensionRegistry));
                            break;
                        }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(
                            new InvalidProtocolBufferException(
                                    e.getMessage()).setUnfinishedMessage(this));
                }
            }
            // fall through: merging returns the default instance
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Lazy parser creation under the AssetUpdateList class lock.
                com.google.protobuf.Parser<AssetUpdateList> PARSER = DEFAULT_INSTANCE.PARSER;
                if (PARSER == null) {
                    synchronized (AssetUpdateList.class) {
                        PARSER = DEFAULT_INSTANCE.PARSER;
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<AssetUpdateList>(DEFAULT_INSTANCE);
                            DEFAULT_INSTANCE.PARSER = PARSER;
                        }
                    }
                }
                return PARSER;
            }
            }
            throw new UnsupportedOperationException();
        }
        
        private static final AssetUpdateList DEFAULT_INSTANCE;
        static {
            // Frozen at class load with an empty, frozen list.
            DEFAULT_INSTANCE = new AssetUpdateList();
            DEFAULT_INSTANCE.makeImmutable();
        }
        
        private static volatile com.google.protobuf.Parser<AssetUpdateList> PARSER;
        
        public static AssetUpdateList getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }
        
        public static Parser<AssetUpdateList> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }
    /**
     * Read view of a request: the resource type as raw number and as enum, a location id, and a
     * list of resource id strings.
     */
    public interface AssetRequestOrBuilder extends MessageLiteOrBuilder {
        
        int getResourceTypeValue();
        AssetRequest.ResourceType getResourceType();
        
        String getLocationId();
        ByteString getLocationIdBytes();
        
        List<String>
        getResourceIdsList();
        int getResourceIdsCount();
        String getResourceIds(int index);
        ByteString
                getResourceIdsBytes(int index);
    }
    /**
     * Asks for assets by resource type, location id and any number of resource ids; LOCATION type,
     * an empty location and an empty id list are the defaults and are not written.
     */
    public static final class AssetRequest extends GeneratedMessageLite<AssetRequest, AssetRequest.Builder> implements AssetRequestOrBuilder {
        private AssetRequest() {
            resourceType_ = 0;
            locationId_ = "";
            resourceIds_ = emptyProtobufList();
        }
        
        /**
         * LOCATION is 0, so a request with no type set reads as LOCATION.
         */
        public enum ResourceType
        implements com.google.protobuf.Internal.EnumLite {
            LOCATION(0),
            TAG(1),
            FLOOR(2),
            LABEL(3),
            ZONE(4),
            UNRECOGNIZED(-1),
            ;
            
            public static final int LOCATION_VALUE = 0;
            public static final int TAG_VALUE = 1;
            public static final int FLOOR_VALUE = 2;
            public static final int LABEL_VALUE = 3;
            public static final int ZONE_VALUE = 4;
            
            
            @Override
            public final int getNumber() {
                return value;
            }
            
            @Deprecated
            public static ResourceType valueOf(int value) {
                return forNumber(value);
            }
            
            /**
             * Numbers 0 to 4 map to constants; any other number returns null, which
             * getResourceType turns into UNRECOGNIZED.
             */
            public static ResourceType forNumber(int value) {
                switch (value) {
                case 0: return LOCATION;
                case 1: return TAG;
                case 2: return FLOOR;
                case 3: return LABEL;
                case 4: return ZONE;
                default: return null;
                }
            }
            
            public static com.google.protobuf.Internal.EnumLiteMap<ResourceType>
            internalGetValueMap() {
                return internalValueMap;
            }
            private static final com.google.protobuf.Internal.EnumLiteMap<
            ResourceType> internalValueMap =
                    new com.google.protobuf.Internal.EnumLiteMap<ResourceType>() {
                @Override
                public ResourceType findValueByNumber(int number) {
                    return ResourceType.forNumber(number);
                }
            };
            
            
            private final int value;
            
            private ResourceType(int value) {
                this.value = value;
            }
        }
        
        private int bitField0_;
        public static final int RESOURCE_TYPE_FIELD_NUMBER = 1;
        /**
         * Raw number, so unknown types survive a parse and are written back.
         */
        private int resourceType_;
        
        @Override
        public int getResourceTypeValue() {
            return resourceType_;
        }
        @Override
        public ResourceType getResourceType() {
            ResourceType result = ResourceType.forNumber(resourceType_);
            // For resourceType_ 9 this returns UNRECOGNIZED while getResourceTypeValue returns 9.
            return result == null ? ResourceType.UNRECOGNIZED : result;
        }
        
        /**
         * No range check; any int is stored.
         */
        private void setResourceTypeValue(int value) {
            resourceType_ = value;
        }
        private void setResourceType(ResourceType value) {
            if (value == null) { throw null; }
            resourceType_ = value.getNumber();
        }
        private void clearResourceType() {
            
            resourceType_ = 0;
        }
        
        public static final int LOCATION_ID_FIELD_NUMBER = 2;
        private String locationId_;
         @Override
         public String getLocationId() {
            return locationId_;
        }
        @Override
        public ByteString
                getLocationIdBytes() {
            return ByteString.copyFromUtf8(locationId_);
                }
        private void setLocationId(
                String value) {
            if (value == null) { throw null; }
            
            locationId_ = value;
        }
        private void clearLocationId() {
            
            locationId_ = getDefaultInstance().getLocationId();
        }
        private void setLocationIdBytes(
                ByteString value) {
            if (value == null) { throw null; }
            checkByteStringIsUtf8(value);
            
            locationId_ = value.toStringUtf8();
        }
        public static final int RESOURCE_IDS_FIELD_NUMBER = 3;
        /**
         * Each id is written as a separate field-3 string, in list order.
         */
        private com.google.protobuf.Internal.ProtobufList<String> resourceIds_;
         @Override
         public List<String>
         getResourceIdsList() {
            return resourceIds_;
        }
        @Override
        public int getResourceIdsCount() {
            return resourceIds_.size();
        }
        @Override
        public String getResourceIds(int index) {
            return resourceIds_.get(index);
        }
        @Override
        public ByteString
                getResourceIdsBytes(int index) {
            // Encodes the selected id to UTF-8 on each call.
            return ByteString.copyFromUtf8(
                    resourceIds_.get(index));
                }
        private void ensureResourceIdsIsMutable() {
            // Copies only when frozen or shared, so later adds work in place.
            if (!resourceIds_.isModifiable()) {
                resourceIds_ =
                        GeneratedMessageLite.mutableCopy(resourceIds_);
            }
        }
        private void setResourceIds(
                int index,
                String value) {
            // Null is refused before the list is copied.
            if (value == null) { throw null; }
            ensureResourceIdsIsMutable();
            resourceIds_.set(index, value);
        }
        private void addResourceIds(
                String value) {
            if (value == null) { throw null; }
            ensureResourceIdsIsMutable();
            resourceIds_.add(value);
        }
        private void addAllResourceIds(
                Iterable<String> values) {
            ensureResourceIdsIsMutable();
            com.google.protobuf.AbstractMessageLite.addAll(
                    values, resourceIds_);
        }
        private void clearResourceIds() {
            // Replaces with the shared empty list instead of clearing in place.
            resourceIds_ = emptyProtobufList();
        }
        private void addResourceIdsBytes(
                ByteString value) {
            if (value == null) { throw null; }
            // Validated before the list is made mutable, so invalid bytes leave resourceIds_
            // untouched.
            checkByteStringIsUtf8(value);
            ensureResourceIdsIsMutable();
            resourceIds_.add(value.toStringUtf8());
        }
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // LOCATION is 0 and is not written.
            if (resourceType_ != ResourceType.LOCATION.getNumber()) {
                output.writeEnum(1, resourceType_);
            }
            if (!locationId_.isEmpty()) {
                output.writeString(2, getLocationId());
            }
            // Every id is written, including empty strings.
            for (int i = 0; i < resourceIds_.size(); i++) {
                output.writeString(3, resourceIds_.get(i));
            }
        }
        
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;
            
            size = 0;
            // Must match writeTo. For type TAG, location "L" and ids ["a", "bc"]: 2 for the enum,
            // 3 for the location and 5 + 2 = 7 for the ids, 12 in all.
            if (resourceType_ != ResourceType.LOCATION.getNumber()) {
                size += CodedOutputStream
                        .computeEnumSize(1, resourceType_);
            }
            if (!locationId_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(2, getLocationId());
            }
            {
                // String bodies with their length prefixes are summed first; field 3's tag 26 fits
                // in one byte, added once per element below.
                int dataSize = 0;
                for (int i = 0; i < resourceIds_.size(); i++) {
                    dataSize += CodedOutputStream
                            .computeStringSizeNoTag(resourceIds_.get(i));
                }
                size += dataSize;
                // field 3 takes a one-byte tag per element
                size += 1 * getResourceIdsList().size();
            }
            memoizedSerializedSize = size;
            return size;
        }
        
        /**
         * Parses into a fresh AssetRequest made from DEFAULT_INSTANCE; invalid UTF-8 in any string
         * fails the whole parse.
         */
        public static AssetRequest parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static AssetRequest parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static AssetRequest parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static AssetRequest parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static AssetRequest parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static AssetRequest parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static AssetRequest parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static AssetRequest parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static AssetRequest parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static AssetRequest parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }
        public static Builder newBuilder(AssetRequest prototype) {
            return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }
        /**
         * Every change calls copyOnWrite first, so a built AssetRequest keeps its type, location
         * and ids.
         */
        public static final class Builder extends
        GeneratedMessageLite.Builder<
        AssetRequest, Builder>
        implements AssetRequestOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
            
            
            @Override
            public int getResourceTypeValue() {
                return instance.getResourceTypeValue();
            }
            /**
             * Accepts numbers outside ResourceType; they are written as given and read as
             * UNRECOGNIZED.
             */
            public Builder setResourceTypeValue(int value) {
                copyOnWrite();
                instance.setResourceTypeValue(value);
                return this;
            }
            @Override
            public ResourceType getResourceType() {
                return instance.getResourceType();
            }
            /**
             * Null throws from the message's setter after the copy.
             */
            public Builder setResourceType(ResourceType value) {
                copyOnWrite();
                instance.setResourceType(value);
                return this;
            }
            public Builder clearResourceType() {
                copyOnWrite();
                instance.clearResourceType();
                return this;
            }
            
            
            
            @Override
            public String getLocationId() {
                return instance.getLocationId();
            }
            @Override
            public ByteString
                    getLocationIdBytes() {
                return instance.getLocationIdBytes();
                    }
            public Builder setLocationId(
                    String value) {
                copyOnWrite();
                instance.setLocationId(value);
                return this;
            }
            public Builder clearLocationId() {
                copyOnWrite();
                instance.clearLocationId();
                return this;
            }
            public Builder setLocationIdBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setLocationIdBytes(value);
                return this;
            }
            
            
            @Override
            public List<String>
            getResourceIdsList() {
                // Read-only wrapper over the builder's live id list.
                return Collections.unmodifiableList(
                        instance.getResourceIdsList());
            }
            @Override
            public int getResourceIdsCount() {
                return instance.getResourceIdsCount();
            }
            @Override
            public String getResourceIds(int index) {
                return instance.getResourceIds(index);
            }
            @Override
            public ByteString
                    getResourceIdsBytes(int index) {
                return instance.getResourceIdsBytes(index);
                    }
            public Builder setResourceIds(
                    int index,
                    String value) {
                copyOnWrite();
                instance.setResourceIds(index, value);
                return this;
            }
            public Builder addResourceIds(
                    String value) {
                copyOnWrite();
                instance.addResourceIds(value);
                return this;
            }
            public Builder addAllResourceIds(
                    Iterable<String> values) {
                copyOnWrite();
                instance.addAllResourceIds(values);
                return this;
            }
            public Builder clearResourceIds() {
                copyOnWrite();
                instance.clearResourceIds();
                return this;
            }
            /**
             * The bytes must be valid UTF-8; they are decoded and appended as a string.
             */
            public Builder addResourceIdsBytes(
                    ByteString value) {
                copyOnWrite();
                instance.addResourceIdsBytes(value);
                return this;
            }
        }
        @Override
        @SuppressWarnings("unchecked")
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                // A fresh request with LOCATION, an empty location and the shared empty list.
                return new AssetRequest();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // Freezes the id list so a built or parsed request cannot be changed through
                // getResourceIdsList.
                resourceIds_.makeImmutable();
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                AssetRequest other = (AssetRequest) arg1;
                // Merging takes the other's type only when non-zero, so it cannot reset a type
                // back to LOCATION.
                resourceType_ = visitor.visitInt(resourceType_ != 0, resourceType_, other.resourceType_ != 0, other.resourceType_);
                locationId_ = visitor.visitString(
                        !locationId_.isEmpty(), locationId_,
                        !other.locationId_.isEmpty(), other.locationId_);
                // The other's ids are appended after this request's when merging.
                resourceIds_= visitor.visitList(resourceIds_, other.resourceIds_);
                if (visitor == GeneratedMessageLite.MergeFromVisitor
                        .INSTANCE) {
                    this.bitField0_ |= other.bitField0_;
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry =
                        (ExtensionRegistryLite) arg1;
                try {
                    boolean done = false;
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!input.skipField(tag)) {
                                done = true;
                            }
                            break;
                        }
                        // Tag 8 is field 1 as a varint; the raw number is stored without checking
                        // it.
                        case 8: {
                            int rawValue = input.readEnum();

                            resourceType_ = rawValue;
                            break;
                        }
                        case 18: {
                            String s = input.readStringRequireUtf8();

                            locationId_ = s;
                            break;
                        }
                        // Tag 26 is field 3; the string is read and validated before it is
                        // appended, one element per occurrence.
                        case 26: {
                            String s = input.readStringRequireUtf8();

                            if (!resourceIds_.isModifiable()) {
                                resourceIds_ =
                                        mutableCopy(resourceIds_);
                            }
                            resourceIds_.add(s);
                            break;
                        }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(
                            new InvalidProtocolBufferException(
                                    e.getMessage()).setUnfinishedMessage(this));
                }
            }
            // fall through: merging returns the default instance
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Lazy parser creation under the AssetRequest class lock.
                com.google.protobuf.Parser<AssetRequest> PARSER = DEFAULT_INSTANCE.PARSER;
                if (PARSER == null) {
                    synchronized (AssetRequest.class) {
                        PARSER = DEFAULT_INSTANCE.PARSER;
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<AssetRequest>(DEFAULT_INSTANCE);
                            DEFAULT_INSTANCE.PARSER = PARSER;
                        }
                    }
                }
                return PARSER;
            }
            }
            throw new UnsupportedOperationException();
        }
        
        private static final AssetRequest DEFAULT_INSTANCE;
        static {
            // Frozen at class load with an empty, frozen id list.
            DEFAULT_INSTANCE = new AssetRequest();
            DEFAULT_INSTANCE.makeImmutable();
        }
        
        private static volatile com.google.protobuf.Parser<AssetRequest> PARSER;
        
        public static AssetRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }
        
        public static Parser<AssetRequest> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }
    /**
     * Read view of a batch of requests shared by the message and its builder.
     */
    public interface AssetRequestListOrBuilder extends MessageLiteOrBuilder {
        
        List<AssetRequest>
        getAssetRequestsList();
        AssetRequest getAssetRequests(int index);
        int getAssetRequestsCount();
    }
    /**
     * Batches AssetRequest messages under repeated field 1, in the same shape as AssetUpdateList.
     */
    public static final class AssetRequestList extends GeneratedMessageLite<AssetRequestList, AssetRequestList.Builder> implements AssetRequestListOrBuilder {
        private AssetRequestList() {
            // Shared empty list until the first element is added.
            assetRequests_ = emptyProtobufList();
        }
        public static final int ASSET_REQUESTS_FIELD_NUMBER = 1;
        private com.google.protobuf.Internal.ProtobufList<AssetRequest> assetRequests_;
         @Override
         public List<AssetRequest> getAssetRequestsList() {
            return assetRequests_;
        }
        public List<? extends AssetRequestOrBuilder>
                getAssetRequestsOrBuilderList() {
            return assetRequests_;
                }
        @Override
        public int getAssetRequestsCount() {
            return assetRequests_.size();
        }
        @Override
        public AssetRequest getAssetRequests(int index) {
            return assetRequests_.get(index);
        }
        public AssetRequestOrBuilder getAssetRequestsOrBuilder(
                int index) {
            return assetRequests_.get(index);
                }
        private void ensureAssetRequestsIsMutable() {
            // Copies only while the list is frozen or shared.
            if (!assetRequests_.isModifiable()) {
                assetRequests_ =
                        GeneratedMessageLite.mutableCopy(assetRequests_);
            }
        }
        private void setAssetRequests(
                int index, AssetRequest value) {
            if (value == null) {
                throw null;
            }
            ensureAssetRequestsIsMutable();
            assetRequests_.set(index, value);
        }
        private void setAssetRequests(
                int index, AssetRequest.Builder builderForValue) {
            ensureAssetRequestsIsMutable();
            assetRequests_.set(index, builderForValue.build());
        }
        /**
         * Null is refused before any change.
         */
        private void addAssetRequests(AssetRequest value) {
            if (value == null) {
                throw null;
            }
            ensureAssetRequestsIsMutable();
            assetRequests_.add(value);
        }
        private void addAssetRequests(
                int index, AssetRequest value) {
            if (value == null) {
                throw null;
            }
            ensureAssetRequestsIsMutable();
            assetRequests_.add(index, value);
        }
        private void addAssetRequests(
                AssetRequest.Builder builderForValue) {
            ensureAssetRequestsIsMutable();
            assetRequests_.add(builderForValue.build());
        }
        private void addAssetRequests(
                int index, AssetRequest.Builder builderForValue) {
            ensureAssetRequestsIsMutable();
            assetRequests_.add(index, builderForValue.build());
        }
        private void addAllAssetRequests(
                Iterable<? extends AssetRequest> values) {
            ensureAssetRequestsIsMutable();
            com.google.protobuf.AbstractMessageLite.addAll(
                    values, assetRequests_);
        }
        private void clearAssetRequests() {
            // Swaps in the shared empty list rather than clearing in place.
            assetRequests_ = emptyProtobufList();
        }
        private void removeAssetRequests(int index) {
            ensureAssetRequestsIsMutable();
            assetRequests_.remove(index);
        }
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Each request is written as its own length-prefixed field-1 entry.
            for (int i = 0; i < assetRequests_.size(); i++) {
                output.writeMessage(1, assetRequests_.get(i));
            }
        }
        
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;
            
            size = 0;
            // A request with only resource type FLOOR has size 2, so it costs 1 + 1 + 2 = 4 bytes
            // here.
            for (int i = 0; i < assetRequests_.size(); i++) {
                size += CodedOutputStream
                        .computeMessageSize(1, assetRequests_.get(i));
            }
            memoizedSerializedSize = size;
            return size;
        }
        
        public static AssetRequestList parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static AssetRequestList parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static AssetRequestList parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static AssetRequestList parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static AssetRequestList parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static AssetRequestList parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static AssetRequestList parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static AssetRequestList parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static AssetRequestList parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static AssetRequestList parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }
        public static Builder newBuilder(AssetRequestList prototype) {
            return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }
        public static final class Builder extends
        GeneratedMessageLite.Builder<
        AssetRequestList, Builder>
        implements AssetRequestListOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
            
            
            @Override
            public List<AssetRequest> getAssetRequestsList() {
                // Read-only wrapper over the builder's live list.
                return Collections.unmodifiableList(
                        instance.getAssetRequestsList());
            }
            @Override
            public int getAssetRequestsCount() {
                return instance.getAssetRequestsCount();
            }
            @Override
            public AssetRequest getAssetRequests(int index) {
                return instance.getAssetRequests(index);
            }
            public Builder setAssetRequests(
                    int index, AssetRequest value) {
                copyOnWrite();
                instance.setAssetRequests(index, value);
                return this;
            }
            public Builder setAssetRequests(
                    int index, AssetRequest.Builder builderForValue) {
                copyOnWrite();
                instance.setAssetRequests(index, builderForValue);
                return this;
            }
            public Builder addAssetRequests(AssetRequest value) {
                copyOnWrite();
                instance.addAssetRequests(value);
                return this;
            }
            public Builder addAssetRequests(
                    int index, AssetRequest value) {
                copyOnWrite();
                instance.addAssetRequests(index, value);
                return this;
            }
            public Builder addAssetRequests(
                    AssetRequest.Builder builderForValue) {
                copyOnWrite();
                instance.addAssetRequests(builderForValue);
                return this;
            }
            public Builder addAssetRequests(
                    int index, AssetRequest.Builder builderForValue) {
                copyOnWrite();
                instance.addAssetRequests(index, builderForValue);
                return this;
            }
            public Builder addAllAssetRequests(
                    Iterable<? extends AssetRequest> values) {
                copyOnWrite();
                instance.addAllAssetRequests(values);
                return this;
            }
            public Builder clearAssetRequests() {
                copyOnWrite();
                instance.clearAssetRequests();
                return this;
            }
            public Builder removeAssetRequests(int index) {
                copyOnWrite();
                instance.removeAssetRequests(index);
                return this;
            }
        }
        @Override
        @SuppressWarnings("unchecked")
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new AssetRequestList();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // Freezes the list so a built or parsed batch cannot be changed.
                assetRequests_.makeImmutable();
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                AssetRequestList other = (AssetRequestList) arg1;
                // When merging, the other batch's requests are appended after this one's.
                assetRequests_= visitor.visitList(assetRequests_, other.assetRequests_);
                if (visitor == GeneratedMessageLite.MergeFromVisitor
                        .INSTANCE) {
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry =
                        (ExtensionRegistryLite) arg1;
                try {
                    boolean done = false;
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!input.skipField(tag)) {
                                done = true;
                            }
                            break;
                        }
                        // Tag 10 is field 1; each occurrence parses one nested AssetRequest and
                        // appends it.
                        case 10: {
                            if (!assetRequests_.isModifiable()) {
                                assetRequests_ =
                                        mutableCopy(assetRequests_);
                            }
                            assetRequests_.add(
                                    input.readMessage(AssetRequest.parser(), extensionRegistry));
                            break;
                        }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(
                            new InvalidProtocolBufferException(
                                    e.getMessage()).setUnfinishedMessage(this));
                }
            }
            // fall through: merging returns the default instance
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Lazy parser creation under the AssetRequestList class lock.
                com.google.protobuf.Parser<AssetRequestList> PARSER = DEFAULT_INSTANCE.PARSER;
                if (PARSER == null) {
                    synchronized (AssetRequestList.class) {
                        PARSER = DEFAULT_INSTANCE.PARSER;
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<AssetRequestList>(DEFAULT_INSTANCE);
                            DEFAULT_INSTANCE.PARSER = PARSER;
                        }
                    }
                }
                return PARSER;
            }
            }
            throw new UnsupportedOperationException();
        }
        
        private static final AssetRequestList DEFAULT_INSTANCE;
        static {
            // Frozen at class load with an empty, frozen list.
            DEFAULT_INSTANCE = new AssetRequestList();
            DEFAULT_INSTANCE.makeImmutable();
        }
        
        private static volatile com.google.protobuf.Parser<AssetRequestList> PARSER;
        
        public static AssetRequestList getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }
        
        public static Parser<AssetRequestList> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }
    /**
     * Read view of a request by location and floor shared by the message and its builder.
     */
    public interface AllAssetRequestOrBuilder extends MessageLiteOrBuilder {
        
        String getLocationId();
        ByteString getLocationIdBytes();
        
        String getFloorId();
        ByteString getFloorIdBytes();
    }
    /**
     * Names a location id and a floor id as two strings; unlike AssetRequest it has no resource
     * type or id list.
     */
    public static final class AllAssetRequest extends GeneratedMessageLite<AllAssetRequest, AllAssetRequest.Builder> implements AllAssetRequestOrBuilder {
        /**
         * Both start empty, and empty strings are not written, so a default request is zero bytes.
         */
        private AllAssetRequest() {
            locationId_ = "";
            floorId_ = "";
        }
        public static final int LOCATION_ID_FIELD_NUMBER = 1;
        private String locationId_;
         @Override
         public String getLocationId() {
            return locationId_;
        }
        @Override
        public ByteString
                getLocationIdBytes() {
            return ByteString.copyFromUtf8(locationId_);
                }
        private void setLocationId(
                String value) {
            if (value == null) { throw null; }
            
            locationId_ = value;
        }
        private void clearLocationId() {
            
            // Resets to the default instance's empty string.
            locationId_ = getDefaultInstance().getLocationId();
        }
        private void setLocationIdBytes(
                ByteString value) {
            if (value == null) { throw null; }
            // Invalid UTF-8 is refused before decoding.
            checkByteStringIsUtf8(value);
            
            locationId_ = value.toStringUtf8();
        }
        public static final int FLOOR_ID_FIELD_NUMBER = 2;
        private String floorId_;
         @Override
         public String getFloorId() {
            return floorId_;
        }
        @Override
        public ByteString
                getFloorIdBytes() {
            return ByteString.copyFromUtf8(floorId_);
                }
        private void setFloorId(
                String value) {
            if (value == null) { throw null; }
            
            floorId_ = value;
        }
        private void clearFloorId() {
            
            // Resets to the empty string, which writeTo omits.
            floorId_ = getDefaultInstance().getFloorId();
        }
        private void setFloorIdBytes(
                ByteString value) {
            if (value == null) { throw null; }
            checkByteStringIsUtf8(value);
            
            floorId_ = value.toStringUtf8();
        }
        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // With only floor "f" set, writeTo emits 3 bytes: tag 18, length 1 and the one byte of
            // text.
            if (!locationId_.isEmpty()) {
                output.writeString(1, getLocationId());
            }
            if (!floorId_.isEmpty()) {
                output.writeString(2, getFloorId());
            }
        }
        
        @Override
        public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;
            
            size = 0;
            // Counts the same fields as writeTo; for location "ab" and floor "f" that is 4 + 3 = 7
            // bytes.
            if (!locationId_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(1, getLocationId());
            }
            if (!floorId_.isEmpty()) {
                size += CodedOutputStream
                        .computeStringSize(2, getFloorId());
            }
            memoizedSerializedSize = size;
            return size;
        }
        
        /**
         * Parses into a fresh AllAssetRequest made from DEFAULT_INSTANCE.
         */
        public static AllAssetRequest parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static AllAssetRequest parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static AllAssetRequest parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data);
        }
        public static AllAssetRequest parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, data, extensionRegistry);
        }
        public static AllAssetRequest parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static AllAssetRequest parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static AllAssetRequest parseDelimitedFrom(InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }
        public static AllAssetRequest parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static AllAssetRequest parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input);
        }
        public static AllAssetRequest parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(
                    DEFAULT_INSTANCE, input, extensionRegistry);
        }
        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }
        public static Builder newBuilder(AllAssetRequest prototype) {
            return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }
        /**
         * Each change calls copyOnWrite first, so a built request is not altered.
         */
        public static final class Builder extends
        GeneratedMessageLite.Builder<
        AllAssetRequest, Builder>
        implements AllAssetRequestOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }
            
            
            @Override
            public String getLocationId() {
                return instance.getLocationId();
            }
            @Override
            public ByteString
                    getLocationIdBytes() {
                return instance.getLocationIdBytes();
                    }
            public Builder setLocationId(
                    String value) {
                copyOnWrite();
                instance.setLocationId(value);
                return this;
            }
            public Builder clearLocationId() {
                copyOnWrite();
                instance.clearLocationId();
                return this;
            }
            public Builder setLocationIdBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setLocationIdBytes(value);
                return this;
            }
            
            
            
            @Override
            public String getFloorId() {
                return instance.getFloorId();
            }
            @Override
            public ByteString
                    getFloorIdBytes() {
                return instance.getFloorIdBytes();
                    }
            public Builder setFloorId(
                    String value) {
                copyOnWrite();
                instance.setFloorId(value);
                return this;
            }
            public Builder clearFloorId() {
                copyOnWrite();
                instance.clearFloorId();
                return this;
            }
            public Builder setFloorIdBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setFloorIdBytes(value);
                return this;
            }
        }
        @Override
        @SuppressWarnings("unchecked")
        protected final Object dynamicMethod(
                MethodToInvoke method,
                Object arg0, Object arg1) {
            switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new AllAssetRequest();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // Both fields are immutable strings, so nothing needs freezing.
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                AllAssetRequest other = (AllAssetRequest) arg1;
                // Merging takes the other's location and floor only when non-empty.
                locationId_ = visitor.visitString(
                        !locationId_.isEmpty(), locationId_,
                        !other.locationId_.isEmpty(), other.locationId_);
                floorId_ = visitor.visitString(
                        !floorId_.isEmpty(), floorId_,
                        !other.floorId_.isEmpty(), other.floorId_);
                if (visitor == GeneratedMessageLite.MergeFromVisitor
                        .INSTANCE) {
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry =
                        (ExtensionRegistryLite) arg1;
                try {
                    boolean done = false;
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!input.skipField(tag)) {
                                done = true;
                            }
                            break;
                        }
                        // Tag 10 is field 1 and tag 18 below is field 2, both length-delimited
                        // strings that must be valid UTF-8.
                        case 10: {
                            String s = input.readStringRequireUtf8();

                            locationId_ = s;
                            break;
                        }
                        case 18: {
                            String s = input.readStringRequireUtf8();

                            floorId_ = s;
                            break;
                        }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(
                            new InvalidProtocolBufferException(
                                    e.getMessage()).setUnfinishedMessage(this));
                }
            }
            // fall through: merging returns the default instance
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Lazy parser creation under the AllAssetRequest class lock.
                com.google.protobuf.Parser<AllAssetRequest> PARSER = DEFAULT_INSTANCE.PARSER;
                if (PARSER == null) {
                    synchronized (AllAssetRequest.class) {
                        PARSER = DEFAULT_INSTANCE.PARSER;
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<AllAssetRequest>(DEFAULT_INSTANCE);
                            DEFAULT_INSTANCE.PARSER = PARSER;
                        }
                    }
                }
                return PARSER;
            }
            }
            throw new UnsupportedOperationException();
        }
        
        private static final AllAssetRequest DEFAULT_INSTANCE;
        static {
            // Frozen at class load; its empty strings are the cleared values.
            DEFAULT_INSTANCE = new AllAssetRequest();
            DEFAULT_INSTANCE.makeImmutable();
        }
        
        private static volatile com.google.protobuf.Parser<AllAssetRequest> PARSER;
        
        public static AllAssetRequest getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }
        
        public static Parser<AllAssetRequest> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }
}
