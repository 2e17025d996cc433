/*
 * Streams live tag positions for one location over gRPC and keeps the known tags in a local list.
 * A Builder gathers subscriptions that must all share one app key. startUpdatingTags then opens a
 * channel, requests snapshots for map and app subscriptions, and starts a long-lived tracking
 * call. That call's batches are merged into the list and passed to listeners as updated or removed
 * tags. Calling start again tears down the previous channel first; stopUpdatingTags and dispose
 * cancel the call context and shut the channel, and dispose also drops listeners. The static
 * getAllAssetsAsync fetches a one-off snapshot and keeps no state.
 */
package com.valrorio.meridian.tags;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.TrackingGrpc;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.internal.util.Sku;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.requests.MeridianRequest;
import com.valrorio.meridian.requests.TagsRequest;
import com.valrorio.meridian.trackProto;
import com.valrorio.meridian.util.Strings;

import io.grpc.Context;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Metadata;
import io.grpc.stub.MetadataUtils;
import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TagStream {

	private static final MeridianLogger logger = MeridianLogger.forTag("TagStream").andFeature(MeridianLogger.Feature.TAGS);

	/**
	 * Listeners receive only the tags touched by one batch or one REST lookup, never the whole tag
	 * list.
	 */
	public interface Listener {
		void onTagsUpdated(List<TagBeacon> tags);
		void onTagsRemoved(List<TagBeacon> tags);
	}

	/**
	 * Tags known to the live stream. The observer reads and changes this list inside synchronized
	 * blocks because batches arrive on gRPC callback threads, and it matches tags with indexOf,
	 * which uses TagBeacon's equals.
	 */
	private final List<TagBeacon> beacons = new ArrayList<>();
	private final EditorKey appKey;
	/**
	 * Serves as the running check for stop and dispose; each teardown sets it back to null.
	 */
	private ManagedChannel channel = null;
	/**
	 * Cancelling this context ends the trackAssets call that was started inside it.
	 */
	private Context.CancellableContext context;
	// Set while the stream is being cancelled on purpose, so the resulting error is not logged
	private boolean closing;
	private final ArrayList<Subscription> subscriptions = new ArrayList<>();
	private final ArrayList<Listener> listeners = new ArrayList<>();

	private TagStream(@NonNull EditorKey appKey, @Nullable ArrayList<Subscription> subscriptions, @Nullable Listener listener) {
		this.appKey = appKey;
		if (subscriptions != null) {
			this.subscriptions.addAll(subscriptions);
		}
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public static class Builder {

		private EditorKey appKey;
		private final ArrayList<Subscription> subscriptions = new ArrayList<>();
		private Listener listener;

		/**
		 * The first key seen becomes the stream's key, and a later key that differs throws. For
		 * example, addAppKey(A) followed by addZone(B, "z") fails at the second call, before the
		 * zone subscription is stored.
		 */
		private void validateAppKey(@NonNull EditorKey appKey) {
			if (this.appKey != null) {
				if (!this.appKey.equals(appKey)) {
					throw new IllegalStateException("AppKeys do not match, an instance " +
							"of TagStream can only target one Location");
				}
			}
			if (this.appKey == null) {
				this.appKey = appKey;
			}
		}

		public Builder addAppKey(@NonNull EditorKey appKey) {
			validateAppKey(appKey);
			subscriptions.add(new AppSubscription(appKey));
			return this;
		}

		/**
		 * The map's parent is treated as the app key. If the parent is null and no key was set
		 * yet, the key stays null and MapSubscription's constructor then throws.
		 */
		public Builder addMapKey(@NonNull EditorKey mapKey) {
			validateAppKey(mapKey.getParent());
			subscriptions.add(new MapSubscription(mapKey));
			return this;
		}

		public Builder addTagMac(@NonNull EditorKey appKey, @NonNull String tagMac) {
			validateAppKey(appKey);
			subscriptions.add(new TagMacSubscription(appKey, tagMac));
			return this;
		}

		public Builder addTagLabel(@NonNull EditorKey appKey, @NonNull String tagLabel) {
			validateAppKey(appKey);
			subscriptions.add(new TagLabelSubscription(appKey, tagLabel));
			return this;
		}

		public Builder addZone(@NonNull EditorKey appKey, @NonNull String zone) {
			validateAppKey(appKey);
			subscriptions.add(new ZoneSubscription(appKey, zone));
			return this;
		}

		public Builder setListener(@NonNull Listener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Fails when no add method was called, so every built stream has at least one subscription
		 * and an app key taken from one of them.
		 */
		public TagStream build() {
			if (subscriptions.size() > 0) {
				return new TagStream(appKey, subscriptions, listener);
			} else {
				throw new IllegalStateException("No subscriptions specified.");
			}
		}
	}

	/**
	 * Marker base type; openStreams tells the kinds apart with instanceof checks.
	 */
	private static class Subscription {}

	private static class TagMacSubscription extends Subscription {
		final String tagMac;
		final EditorKey appKey;
		TagMacSubscription(@NonNull EditorKey appKey, @NonNull String tagMac) {
			super();
			this.tagMac = tagMac;
			this.appKey = appKey;
		}
	}

	private static class TagLabelSubscription extends Subscription {
		final String tagLabel;
		final EditorKey appKey;
		TagLabelSubscription(@NonNull EditorKey appKey, @NonNull String tagLabel) {
			super();
			this.tagLabel = tagLabel;
			this.appKey = appKey;
		}
	}

	private static class ZoneSubscription extends Subscription {
		final String zone;
		final EditorKey appKey;
		ZoneSubscription(@NonNull EditorKey appKey, @NonNull String zone) {
			super();
			this.zone = zone;
			this.appKey = appKey;
		}
	}

	private static class MapSubscription extends Subscription {
		final EditorKey mapKey;
		MapSubscription(@NonNull EditorKey mapKey) {
			super();
			this.mapKey = mapKey;
			// Rejects a map key without a parent location, since addMapKey used that parent as the
			// stream's app key.
			if (mapKey == null || mapKey.getParent() == null) {
				throw new IllegalStateException("MapKey is required to have valid parent");
			}
		}
	}

	private static class AppSubscription extends Subscription {
		final EditorKey appKey;
		AppSubscription(@NonNull EditorKey appKey) {
			super();
			this.appKey = appKey;
		}
	}

	/**
	 * Custom HTTP headers configured on Meridian take precedence. When any exist, they are copied,
	 * entries with empty values are skipped, and no token is sent. Otherwise an editor token, if
	 * set, goes out as "authorization: Token <token>".
	 */
	private static Metadata buildHeaders() {
		Metadata headers = new Metadata();
		Map<String,String> customHeaders = Meridian.getShared().getCustomHttpHeaders();
		if (customHeaders != null && customHeaders.size() > 0) {
			for (String key : customHeaders.keySet()) {
				Metadata.Key<String> customHeaderKey =
						Metadata.Key.of(key, Metadata.ASCII_STRING_MARSHALLER);
				String value = customHeaders.get(key);
				if (!Strings.isNullOrEmpty(value)) {
					headers.put(customHeaderKey, value);
				}
			}
		} else if (!Strings.isNullOrEmpty(Meridian.getShared().getEditorToken())) {
			Metadata.Key<String> authorizationKey =
					Metadata.Key.of("authorization", Metadata.ASCII_STRING_MARSHALLER);
			headers.put(authorizationKey, "Token " + Meridian.getShared().getEditorToken());
		}
		return headers;
	}

	/**
	 * Delivers every tag from all batches through listener, but only once the server completes the
	 * call. The location comes from appKey, or else from the map's parent, and the floor is set
	 * from mapKey.
	 */
	public static void getAllAssetsAsync(
			EditorKey appKey,
			EditorKey mapKey,
			final MeridianRequest.Listener<List<TagBeacon>> listener,
			final MeridianRequest.ErrorListener errorListener) {

		final ArrayList<TagBeacon> beacons = new ArrayList<>();
		if (appKey == null && (mapKey == null || mapKey.getParent() == null)) {
			if (errorListener != null) {
				errorListener.onError(new IllegalArgumentException("The location id must be set in the appKey or the mapKey."));
			}
			return;
		}
		ManagedChannel channel = null;
		try {
			channel = ManagedChannelBuilder.forAddress(Meridian.getShared().getTagsBaseUri().getHost(), 50051).build();
			// A final copy lets the anonymous observer shut the channel once the snapshot
			// completes or fails.
			final ManagedChannel finalChannel = channel;
			final StreamObserver<trackProto.AssetUpdateList> observer = new StreamObserver<trackProto.AssetUpdateList>() {
				@Override
				public void onNext(trackProto.AssetUpdateList list) {
					try {
						for (trackProto.AssetUpdate update : list.getAssetUpdatesList()) {
							TagBeacon beacon = TagBeacon.fromAssetUpdate(update);
							beacons.add(beacon);
						}
					} catch (Exception ex) {
						logger.e("Error handling asset updates", ex);
					}
				}

				@Override
				public void onError(Throwable t) {
					logger.e("Error occurred (" + Meridian.getShared().getTagsBaseUri().getHost() + ")",
							t);
					if (errorListener != null) {
						errorListener.onError(t);
					}
					if (finalChannel != null) {
						finalChannel.shutdown();
					}
				}

				@Override
				public void onCompleted() {
					// The result is handed over only here, so a call that ends in onError never
					// reaches listener.
					if (listener != null) {
						listener.onResponse(beacons);
					}
					if (finalChannel != null) {
						finalChannel.shutdown();
					}
				}
			};
			TrackingGrpc.TrackingStub stub = TrackingGrpc.newStub(channel);
			stub = MetadataUtils.attachHeaders(stub, buildHeaders());

			String locationId;
			if (appKey == null) {
				locationId = mapKey.getParent().getId();
			} else {
				locationId = appKey.getId();
			}

			trackProto.AllAssetRequest.Builder request = trackProto.AllAssetRequest.newBuilder()
							.setLocationId(locationId);
			if (mapKey != null) {
				request.setFloorId(mapKey.getId());
			}
			stub.getAllAssets(request.build(), observer);
		} catch (Exception ex) {
			// Failures while building the channel or the request are reported to errorListener
			// just like stream errors.
			logger.e("Got error: %s", ex.toString());
			if (errorListener != null) {
				errorListener.onError(ex);
			}
			if (channel != null) {
				channel.shutdown();
			}
		}
	}

	/**
	 * Rebuilds the whole live connection from the subscriptions list. Setup errors are logged and
	 * leave the stream stopped rather than throwing to the caller.
	 */
	private void openStreams() {
		final StreamObserver<trackProto.AssetUpdateList> finalObserver;
		final TrackingGrpc.TrackingStub finalStub;
		final trackProto.AssetRequestList.Builder requests;
		try {
			// On a restart, closing is set so the cancellation error from the old call is not
			// logged; then the old channel and context are dropped.
			if (channel != null) {
				closing = true;
				if (context != null) {
					context.cancel(null);
				}
				channel.shutdown();
				channel = null;
				context = null;
			}

			channel = ManagedChannelBuilder.forAddress(Meridian.getShared().getTagsBaseUri().getHost(), 50051).build();
			TrackingGrpc.TrackingStub stub = TrackingGrpc.newStub(channel);
			final StreamObserver<trackProto.AssetUpdateList> observer = new StreamObserver<trackProto.AssetUpdateList>() {
				@Override
				public void onNext(trackProto.AssetUpdateList list) {
					try {
						List<TagBeacon> updateBeacons = new ArrayList<>(1);
						List<TagBeacon> deleteBeacons = new ArrayList<>(1);
						for (trackProto.AssetUpdate update : list.getAssetUpdatesList()) {
							// An UPDATE refreshes an already known tag in place, so listeners keep
							// receiving the same instance; an unknown tag is appended.
							if (update.getEventType() == trackProto.AssetUpdate.EventType.UPDATE) {
								TagBeacon beacon = TagBeacon.fromAssetUpdate(update);
								TagBeacon updatedBeacon;
								synchronized (beacons) {
									int index = -1;
									if ((index = beacons.indexOf(beacon)) >= 0) {
										updatedBeacon = beacons.get(index);
										updatedBeacon.updateFromAssetUpdate(update);
									} else {
										updatedBeacon = beacon;
										beacons.add(beacon);
									}
								}
								updateBeacons.add(updatedBeacon);
							} else if (update.getEventType() == trackProto.AssetUpdate.EventType.DELETE) {
								TagBeacon beacon = TagBeacon.fromAssetUpdate(update);
								synchronized (beacons) {
									int index = -1;
									if ((index = beacons.indexOf(beacon)) >= 0) {
										beacon = beacons.get(index);
										beacons.remove(index);
										deleteBeacons.add(beacon);
									}
								}
							} else {
								logger.w("Unknown event type %s", update.getEventType());
							}
						}

						// Each listener gets at most one call per list. For example, a batch with
						// UPDATEs for known tag A and new tag B plus a DELETE for unknown tag C
						// yields updateBeacons [A, B] and an empty deleteBeacons, so only
						// onTagsUpdated runs.
						if (!listeners.isEmpty()) {
							for (Listener localListener : listeners) {
								if (updateBeacons.size() > 0) {
									localListener.onTagsUpdated(updateBeacons);
								}
								if (deleteBeacons.size() > 0) {
									localListener.onTagsRemoved(deleteBeacons);
								}
							}
						}
					} catch (Exception ex) {
						logger.e("Error handling asset updates", ex);
					}
				}

				@Override
				public void onError(Throwable t) {
					if (!closing) {
						logger.e("Error occurred (" + Meridian.getShared().getTagsBaseUri().getHost() + ")",
								t);
					} else {
						closing = false;
					}
				}

				@Override
				public void onCompleted() {

				}
			};
			stub = MetadataUtils.attachHeaders(stub, buildHeaders());
			finalObserver = observer;
			finalStub = stub;
			requests = trackProto.AssetRequestList.newBuilder();
			// Each subscription adds one AssetRequest, carrying its own resource type value, to
			// the single tracking request. Map and app subscriptions also start a getAllAssets
			// snapshot whose batches are handled by the same observer.
			for (Subscription subscription : subscriptions) {
				if (subscription instanceof TagMacSubscription) {
					requests.addAssetRequests(trackProto.AssetRequest.newBuilder()
							.setLocationId(appKey.getId())
							.setResourceTypeValue(trackProto.AssetRequest.ResourceType.TAG_VALUE)
							.addResourceIds(((TagMacSubscription) subscription).tagMac)
							.build());
					// A tag MAC subscription also looks the tag up once over REST. Listeners hear
					// of the result only when its first tag has a located point, and the result is
					// not added to beacons.
					new TagsRequest.Builder().setAppKey(appKey)
							.setTagMac(((TagMacSubscription) subscription).tagMac)
							.setListener(new MeridianRequest.PageListener<List<TagBeacon>>() {
								@Override
								public void onResponse(List<TagBeacon> response) {
									if (response.size() > 0 && response.get(0).getLocation() != null &&
										response.get(0).getLocation().getPoint() != null) {
										for (Listener listener : listeners) {
											listener.onTagsUpdated(response);
										}
									}
								}

								@Override
								public void onComplete() {

								}
							})
							.build().sendRequest();
				} else if (subscription instanceof TagLabelSubscription) {
					requests.addAssetRequests(trackProto.AssetRequest.newBuilder()
							.setLocationId(appKey.getId())
							.setResourceTypeValue(trackProto.AssetRequest.ResourceType.LABEL_VALUE)
							.addResourceIds(((TagLabelSubscription) subscription).tagLabel)
							.build());
				} else if (subscription instanceof MapSubscription) {
					trackProto.AssetRequest ar = trackProto.AssetRequest.newBuilder()
							.setLocationId(appKey.getId())
							.addResourceIds(((MapSubscription) subscription).mapKey.getId())
							.setResourceTypeValue(trackProto.AssetRequest.ResourceType.FLOOR_VALUE)
							.build();
					// The snapshot runs outside the cancellable context created below, so
					// cancelling that context does not end it.
					stub.getAllAssets(trackProto.AllAssetRequest.newBuilder()
							.setLocationId(appKey.getId())
							.setFloorId(((MapSubscription) subscription).mapKey.getId())
							.build(), finalObserver);
					requests.addAssetRequests(ar);
				} else if (subscription instanceof AppSubscription) {
					requests.addAssetRequests(trackProto.AssetRequest.newBuilder()
							.setLocationId(((AppSubscription) subscription).appKey.getId())
							.addResourceIds(((AppSubscription) subscription).appKey.getId())
							.setResourceTypeValue(trackProto.AssetRequest.ResourceType.LOCATION_VALUE)
							.build());
					stub.getAllAssets(trackProto.AllAssetRequest.newBuilder()
							.setLocationId(((AppSubscription) subscription).appKey.getId())
							.build(), finalObserver);
				} else if (subscription instanceof ZoneSubscription) {
					requests.addAssetRequests(trackProto.AssetRequest.newBuilder()
							.setLocationId(((ZoneSubscription) subscription).appKey.getId())
							.addResourceIds(((ZoneSubscription) subscription).zone)
							.setResourceTypeValue(trackProto.AssetRequest.ResourceType.ZONE_VALUE)
							.build());
				}
			}

			// Reset after the teardown above so that errors from the new call are logged; the new
			// cancellable context is forked from the caller's current context.
			closing = false;
			context = Context.current().withCancellation();
		} catch (Exception ex) {
			logger.e("Exception occurred while configuring", ex);
			if (channel != null) {
				channel.shutdown();
				channel = null;
			}
			return;
		}
		try {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// trackAssets runs inside context, so a later cancel from stopUpdatingTags,
					// dispose or the next openStreams ends this call.
					finalStub.trackAssets(requests.build(), finalObserver);
				}
			};
			context.run(runnable);
		} catch (Exception ex) {
			try {
				logger.e("Exception occurred while configuring", ex);
				// If starting the call fails, the context is cancelled with logging suppressed;
				// the channel is shut here only when cancelling also throws.
				closing = true;
				context.cancel(null);
			} catch (Exception cancelException) {
				logger.e("Exception occurred while configuring", cancelException);
				if (channel != null) {
					channel.shutdown();
					channel = null;
				}
			}
		}
	}

	public void startUpdatingTags() {
		// Does nothing unless the SKU allows tags; each call restarts the stream through
		// openStreams.
		if (Sku.getShared().showTags()) {
			this.openStreams();
		}
	}

	public void stopUpdatingTags() {
		if (channel != null) {
			closing = true;
			// Marked closing before cancelling so that the expected cancellation error is not
			// logged.
			context.cancel(null);
			channel.shutdown();
			channel = null;
		}
	}

	public void dispose() {
		if (channel != null) {
			if (context != null) {
				closing = true;
				context.cancel(null);
			}
			channel.shutdown();
			channel = null;
		}
		// Listeners are cleared even when no stream was open, so a later start delivers updates to
		// nobody.
		listeners.clear();
	}
}
