/*
 * Stand-in for the C++ Hydra engine: the natives of com.dradavex.smartfox.ClientServices, each
 * logging the event it was handed.
 */
#include "hydra_engine.h"

#define SFS com_dradavex_smartfox_ClientServices
#define EVENT(M) HYDRA_NATIVE_OBJ(SFS, "ClientServices", M)

EVENT(OnConnection) EVENT(OnConnectionRetry) EVENT(OnConnectionResume) EVENT(OnConnectionLost)
EVENT(OnConfigLoadSuccess) EVENT(OnConfigLoadFailure) EVENT(OnLogin) EVENT(OnLoginError) EVENT(OnLogout)
EVENT(OnRoomAdd) EVENT(OnRoomRemove) EVENT(OnRoomCreationError) EVENT(OnRoomJoin) EVENT(OnRoomJoinError)
EVENT(OnUserEnterRoom) EVENT(OnUserExitRoom) EVENT(OnUserCountChange) EVENT(OnPublicMessage)
EVENT(OnPrivateMessage) EVENT(OnModeratorMessage) EVENT(OnAdminMessage) EVENT(OnObjectMessage)
EVENT(OnExtensionResponse) EVENT(OnRoomVariablesUpdate) EVENT(OnUserVariablesUpdate)
EVENT(OnSubscribeRoomGroup) EVENT(OnSubscribeRoomGroupError) EVENT(OnUnsubscribeRoomGroup)
EVENT(OnUnsubscribeRoomGroupError) EVENT(OnSpectatorToPlayer) EVENT(OnSpectatorToPlayerError)
EVENT(OnPlayerToSpectator) EVENT(OnPlayerToSpectatorError) EVENT(OnRoomNameChange) EVENT(OnRoomNameChangeError)
EVENT(OnRoomPasswordStateChange) EVENT(OnRoomPasswordStateChangeError) EVENT(OnRoomCapacityChange)
EVENT(OnRoomCapacityChangeError) EVENT(OnRoomFindResult) EVENT(OnUserFindResult) EVENT(OnInvitation)
EVENT(OnInvitationReply) EVENT(OnInvitationReplyError) EVENT(OnUdpInit) EVENT(OnPingPong) EVENT(OnSocketError)
EVENT(OnBuddyMessage) EVENT(OnBuddyListInit) EVENT(OnBuddyAdd) EVENT(OnBuddyRemove) EVENT(OnBuddyBlock)
EVENT(OnBuddyOnlineStateUpdate) EVENT(OnBuddyVariablesUpdate) EVENT(OnBuddyError) EVENT(OnDebugMessage)
