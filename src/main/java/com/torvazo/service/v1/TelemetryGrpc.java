/*
 * Wires up a telemetry RPC service with two calls that both send Event messages and receive
 * EventID messages: EventEmit, with one request and one reply, and EventStream, where both sides
 * stream. The method descriptors are built lazily and cached in volatile static fields. Client
 * stubs and the server definition from bindService both read them through the same getters, so
 * both sides agree on paths, call kinds and protobuf marshallers. On the server, MethodHandlers
 * routes each incoming call to an AsyncService by a fixed integer id. The service descriptor
 * gathers both methods and points schema lookups at TorvazoV1Proto.
 */
package com.torvazo.service.v1;

import static io.grpc.MethodDescriptor.generateFullMethodName;

@io.grpc.stub.annotations.GrpcGenerated
public final class TelemetryGrpc {

  /**
   * Only static members and nested types are offered, so instances are never needed.
   */
  private TelemetryGrpc() {}

  /**
   * Fully qualified proto service name that prefixes every method path, e.g.
   * "torvazo.service.v1.Telemetry/EventEmit". Client and server must agree on it, or calls fail
   * as unknown methods.
   */
  public static final java.lang.String SERVICE_NAME = "torvazo.service.v1.Telemetry";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<com.torvazo.service.v1.Event,
      com.torvazo.service.v1.EventID> getEventEmitMethod;

  /**
   * Returns the unary EventEmit descriptor, creating it on first use. The annotation repeats the
   * full name, types and call kind so tools can find the method without calling it.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "EventEmit",
      requestType = com.torvazo.service.v1.Event.class,
      responseType = com.torvazo.service.v1.EventID.class,
      methodType = io.grpc.MethodDescriptor.MethodType.UNARY)
  public static io.grpc.MethodDescriptor<com.torvazo.service.v1.Event,
      com.torvazo.service.v1.EventID> getEventEmitMethod() {
    // The volatile field is read into a local, so the common path after initialization costs one
    // volatile read.
    io.grpc.MethodDescriptor<com.torvazo.service.v1.Event, com.torvazo.service.v1.EventID> getEventEmitMethod;
    if ((getEventEmitMethod = TelemetryGrpc.getEventEmitMethod) == null) {
      // The lock is the class monitor shared with the other getters. Monitors are reentrant, so
      // getServiceDescriptor can call these getters while it holds the lock.
      synchronized (TelemetryGrpc.class) {
        // This second check is needed because another thread may have built the descriptor while
        // this one waited. Without it, callers could receive two different descriptor objects.
        if ((getEventEmitMethod = TelemetryGrpc.getEventEmitMethod) == null) {
          // The field is assigned only after build() returns, and the volatile write makes the
          // finished object visible to threads taking the unlocked path. generateFullMethodName
          // joins "torvazo.service.v1.Telemetry" and "EventEmit" with '/'.
          TelemetryGrpc.getEventEmitMethod = getEventEmitMethod =
              io.grpc.MethodDescriptor.<com.torvazo.service.v1.Event, com.torvazo.service.v1.EventID>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "EventEmit"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.torvazo.service.v1.Event.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.torvazo.service.v1.EventID.getDefaultInstance()))
              .setSchemaDescriptor(new TelemetryMethodDescriptorSupplier("EventEmit"))
              .build();
        }
      }
    }
    return getEventEmitMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.torvazo.service.v1.Event,
      com.torvazo.service.v1.EventID> getEventStreamMethod;

  /**
   * Same lazy pattern for EventStream. Its BIDI_STREAMING type must match the
   * asyncBidiStreamingCall wrappers used by the client stub and by bindService.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "EventStream",
      requestType = com.torvazo.service.v1.Event.class,
      responseType = com.torvazo.service.v1.EventID.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<com.torvazo.service.v1.Event,
      com.torvazo.service.v1.EventID> getEventStreamMethod() {
    io.grpc.MethodDescriptor<com.torvazo.service.v1.Event, com.torvazo.service.v1.EventID> getEventStreamMethod;
    if ((getEventStreamMethod = TelemetryGrpc.getEventStreamMethod) == null) {
      synchronized (TelemetryGrpc.class) {
        if ((getEventStreamMethod = TelemetryGrpc.getEventStreamMethod) == null) {
          TelemetryGrpc.getEventStreamMethod = getEventStreamMethod =
              io.grpc.MethodDescriptor.<com.torvazo.service.v1.Event, com.torvazo.service.v1.EventID>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "EventStream"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.torvazo.service.v1.Event.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                  com.torvazo.service.v1.EventID.getDefaultInstance()))
              .setSchemaDescriptor(new TelemetryMethodDescriptorSupplier("EventStream"))
              .build();
        }
      }
    }
    return getEventStreamMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static TelemetryStub newStub(io.grpc.Channel channel) {
    // The factory lets AbstractStub create the stub with default CallOptions. Derived copies made
    // by with-methods come from build() instead.
    io.grpc.stub.AbstractStub.StubFactory<TelemetryStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<TelemetryStub>() {
        @java.lang.Override
        public TelemetryStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new TelemetryStub(channel, callOptions);
        }
      };
    return TelemetryStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static TelemetryBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Only eventEmit is offered here, since a bidirectional stream cannot be driven by a single
    // blocking call.
    io.grpc.stub.AbstractStub.StubFactory<TelemetryBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<TelemetryBlockingStub>() {
        @java.lang.Override
        public TelemetryBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new TelemetryBlockingStub(channel, callOptions);
        }
      };
    return TelemetryBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static TelemetryFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Only the unary call fits a single future, so EventStream is absent here too.
    io.grpc.stub.AbstractStub.StubFactory<TelemetryFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<TelemetryFutureStub>() {
        @java.lang.Override
        public TelemetryFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new TelemetryFutureStub(channel, callOptions);
        }
      };
    return TelemetryFutureStub.newStub(factory, channel);
  }

  /**
   * Both defaults answer with an UNIMPLEMENTED status, so an implementation overrides only the
   * calls it actually serves.
   */
  public interface AsyncService {

    default void eventEmit(com.torvazo.service.v1.Event request,
        io.grpc.stub.StreamObserver<com.torvazo.service.v1.EventID> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getEventEmitMethod(), responseObserver);
    }

    default io.grpc.stub.StreamObserver<com.torvazo.service.v1.Event> eventStream(
        io.grpc.stub.StreamObserver<com.torvazo.service.v1.EventID> responseObserver) {
      // The returned observer accepts client messages and discards them, while the error goes out
      // through responseObserver.
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getEventStreamMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service Telemetry.
   */
  public static abstract class TelemetryImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * Marked final so a subclass cannot register a different method table than the static
     * bindService produces for it.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return TelemetryGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service Telemetry.
   */
  public static final class TelemetryStub
      extends io.grpc.stub.AbstractAsyncStub<TelemetryStub> {
    /**
     * Reachable only through newStub's factory or build(), so every instance carries a channel and
     * options.
     */
    private TelemetryStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls this when methods such as withDeadline derive a copy with new
     * CallOptions. The channel is kept as is.
     */
    @java.lang.Override
    protected TelemetryStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new TelemetryStub(channel, callOptions);
    }

    /**
     * Returns at once; the EventID or an error arrives later through responseObserver.
     */
    public void eventEmit(com.torvazo.service.v1.Event request,
        io.grpc.stub.StreamObserver<com.torvazo.service.v1.EventID> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getEventEmitMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * The caller sends events through the returned observer and ends with onCompleted. Replies
     * arrive independently on responseObserver.
     */
    public io.grpc.stub.StreamObserver<com.torvazo.service.v1.Event> eventStream(
        io.grpc.stub.StreamObserver<com.torvazo.service.v1.EventID> responseObserver) {
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getEventStreamMethod(), getCallOptions()), responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service Telemetry.
   */
  public static final class TelemetryBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<TelemetryBlockingStub> {
    private TelemetryBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected TelemetryBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new TelemetryBlockingStub(channel, callOptions);
    }

    /**
     * Blocks until the reply arrives. A failed call surfaces as a StatusRuntimeException rather
     * than a return value.
     */
    public com.torvazo.service.v1.EventID eventEmit(com.torvazo.service.v1.Event request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getEventEmitMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service Telemetry.
   */
  public static final class TelemetryFutureStub
      extends io.grpc.stub.AbstractFutureStub<TelemetryFutureStub> {
    private TelemetryFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected TelemetryFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new TelemetryFutureStub(channel, callOptions);
    }

    /**
     * The future completes with the EventID, or fails with the call's status.
     */
    public com.google.common.util.concurrent.ListenableFuture<com.torvazo.service.v1.EventID> eventEmit(
        com.torvazo.service.v1.Event request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getEventEmitMethod(), getCallOptions()), request);
    }
  }

  /**
   * These ids link each registration in bindService to a case in MethodHandlers, so each must be
   * distinct and used in both places.
   */
  private static final int METHODID_EVENT_EMIT = 0;
  private static final int METHODID_EVENT_STREAM = 1;

  /**
   * One class implements all four handler shapes. The ServerCalls wrapper chosen at registration
   * decides which invoke overload is called.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final AsyncService serviceImpl;
    private final int methodId;

    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Called for unary and server-streaming registrations; of the two ids, only EventEmit is
     * registered this way.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_EVENT_EMIT:
          serviceImpl.eventEmit((com.torvazo.service.v1.Event) request,
              (io.grpc.stub.StreamObserver<com.torvazo.service.v1.EventID>) responseObserver);
          break;
        default:
          // Reached only if an id is registered under the wrong call kind, turning a wiring
          // mistake into an immediate error.
          throw new AssertionError();
      }
    }

    /**
     * Called for client-streaming and bidirectional registrations. It returns the observer that
     * will receive the client's messages.
     */
    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_EVENT_STREAM:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.eventStream(
              (io.grpc.stub.StreamObserver<com.torvazo.service.v1.EventID>) responseObserver);
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Pairs each method descriptor with a handler holding its id. Swapping asyncUnaryCall and
   * asyncBidiStreamingCall here would send calls into the AssertionError branches.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getEventEmitMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.torvazo.service.v1.Event,
              com.torvazo.service.v1.EventID>(
                service, METHODID_EVENT_EMIT)))
        .addMethod(
          getEventStreamMethod(),
          io.grpc.stub.ServerCalls.asyncBidiStreamingCall(
            new MethodHandlers<
              com.torvazo.service.v1.Event,
              com.torvazo.service.v1.EventID>(
                service, METHODID_EVENT_STREAM)))
        .build();
  }

  /**
   * Supplies protobuf schema objects for both the service-level and method-level schema
   * descriptors.
   */
  private static abstract class TelemetryBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
    TelemetryBaseDescriptorSupplier() {}

    @java.lang.Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return com.torvazo.service.v1.TorvazoV1Proto.getDescriptor();
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // findServiceByName returns null if the proto file has no service named exactly "Telemetry".
      return getFileDescriptor().findServiceByName("Telemetry");
    }
  }

  /**
   * Adds nothing of its own and marks the schema attached to the whole service.
   */
  private static final class TelemetryFileDescriptorSupplier
      extends TelemetryBaseDescriptorSupplier {
    TelemetryFileDescriptorSupplier() {}
  }

  /**
   * Built once per method inside each descriptor getter, keyed by the plain method name.
   */
  private static final class TelemetryMethodDescriptorSupplier
      extends TelemetryBaseDescriptorSupplier
      implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
    private final String methodName;

    TelemetryMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // For example, "EventStream" resolves to that method of the Telemetry service, or to null if
      // the name is absent from the schema.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Uses the same check, lock and recheck as the method getters. The builder checks that each
   * added method belongs to SERVICE_NAME, so a mismatched name fails here rather than at call
   * time.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (TelemetryGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // Both method getters run inside this lock, so the descriptors added here are the same
          // cached objects the stubs and bindService use.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new TelemetryFileDescriptorSupplier())
              .addMethod(getEventEmitMethod())
              .addMethod(getEventStreamMethod())
              .build();
        }
      }
    }
    return result;
  }
}
