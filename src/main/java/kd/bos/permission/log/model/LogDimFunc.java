/*
 * Records function-permission changes on dimensions for the permission log, where each LogDimFunc
 * is one entry tying a user, a dimension and a permission item together. logCompare splits a
 * before list and an after list into deleted and added entries and stamps each with its change
 * type and operation text. logCompareMutiThread groups the entries by dimension type and runs that
 * comparison as tasks on a shared pool, merging the results and adding size figures. save2DB
 * resolves names for users, clouds, apps, entities, permission items and dimensions in bulk, then
 * batch-inserts one row per entry into t_perm_log_diff_dimfunc. Entries reaching save2DB need
 * their change type set, so comparison comes before saving.
 */
package kd.bos.permission.log.model;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.constant.PermHelperConst;
import kd.bos.permission.cache.helper.AppHelper;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.FormHelper;
import kd.bos.permission.cache.helper.IsoDimHelper;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.permission.cache.helper.UserHelper;
import kd.bos.permission.cache.model.Dim;
import kd.bos.permission.cache.model.User;
import kd.bos.permission.cache.util.ListUtil;
import kd.bos.permission.cache.util.PermMessage;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.enums.EnumsDataChangeType;
import kd.bos.permission.log.model.common.DimPermItem;
import kd.bos.permission.model.perm.Entity;
import kd.bos.permission.model.perm.PermCtrlType;
import kd.bos.permission.model.perm.PermItem;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkInternal;

/**
 * Adds user identity fields to DimPermItem; equality uses the parent's equality plus userId and
 * userNumber, so entries that differ only in trueName or userName count as equal.
 */
public class LogDimFunc extends DimPermItem implements Serializable {
	private static final long serialVersionUID = 329906770577674420L;

	private static final Log log = LogFactory.getLog(LogDimFunc.class);

	/**
	 * Static, so every call of logCompareMutiThread shares this one pool, created with a fixed
	 * size of 4.
	 */
	private static ThreadPool pool = ThreadPools.newFixedThreadPool("Permission_LogDimFunc_Pool", 4);

	public LogDimFunc() {
	}

	/**
	 * Key for the user lookup in save2DB and one of the two fields this class adds to equals and
	 * hashCode.
	 */
	@ApiParam("用户id::LogDimFunc_1::bos-permission-log")
	private Long userId;

	@ApiParam("姓名::LogDimFunc_2::bos-permission-log")
	private String trueName;

	@ApiParam("工号::LogDimFunc_3::bos-permission-log")
	private String userNumber;

	@ApiParam("用户名::LogDimFunc_4::bos-permission-log")
	private String userName;

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Requires the exact same class, so a subclass instance is never equal to a plain
		// LogDimFunc.
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;
		LogDimFunc that = (LogDimFunc) o;
		return Objects.equals(userId, that.userId) && Objects.equals(
			userNumber, that.userNumber);
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, keeping the equals and hashCode contract.
		return Objects.hash(super.hashCode(), userId, userNumber);
	}

	// region 这里放操作方法
	//@formatter:off @Description
	/**
	 * 多线程对比更新前后的功能维度权限项，返回差异结果
	 * @param preList 更新前的功能维度权限项
	 * @param afterList 功能维度权限项对接口或UI返回的参数，不做多余的校验
	 * @return 包含del、add差异列表及元素占用字节数、元素数量的map
	 */
	public static Map<String, Object> logCompareMutiThread(List<LogDimFunc> preList, List<LogDimFunc> afterList) {
		// del and add are always present in the result; ELEMENTBYTES and ELEMENTCOUNT are only
		// added once at least one input entry exists.
		Map<String, Object> map = new HashMap<>(3);
		map.put("del", new LinkedList<LogDimFunc>());
		map.put("add", new LinkedList<LogDimFunc>());
		try {
			// Collects each dimId per dimType from both lists, so an id seen on only one side is
			// still compared; pre {(org,1)} and after {(org,2)} give org -> {1,2}.
			Map<String, Set<Long>> dimTypeDimIdSetMap = new HashMap<>(8);
			for (LogDimFunc one : preList) {
				dimTypeDimIdSetMap.computeIfAbsent(one.getDimType(), k -> new HashSet<>(8)).add(one.getDimId());
			}
			for (LogDimFunc one : afterList) {
				dimTypeDimIdSetMap.computeIfAbsent(one.getDimType(), k -> new HashSet<>(8)).add(one.getDimId());
			}
			// Reached when both lists are empty: the two empty lists come back without the size
			// keys.
			if (null == dimTypeDimIdSetMap || dimTypeDimIdSetMap.isEmpty()) {
				return map;
			}
			List<LogDimFunc> del = (List<LogDimFunc>) map.get("del");
			List<LogDimFunc> add = (List<LogDimFunc>) map.get("add");
			for (Map.Entry<String, Set<Long>> dimTypeDimIdSet : dimTypeDimIdSetMap.entrySet()) {
				Set<Long> dimIdSet = dimTypeDimIdSet.getValue();
				
				Iterator<Long> iterator = dimIdSet.iterator();
				// 单线程处理数量
				int i = 0, oneThreadDeal = 1;
				List<Long> list = new ArrayList<>(oneThreadDeal);
				List<Future> futureList = new ArrayList<>(dimIdSet.size());
				
				while (iterator.hasNext()) {
					Long dimId = iterator.next();
					list.add(dimId);
					// 控制多线程数量
					if (i % oneThreadDeal == 0) {
						i++;
						continue;
					}
					List<Long> oneThreadList = list;
					// Filters on both dimId and dimType, since the same dimId can occur under
					// another dimType.
					List<LogDimFunc> oneThreadPreList = preList.stream().filter(ldf -> oneThreadList.contains(ldf.getDimId()) && Objects.equals(dimTypeDimIdSet.getKey(), ldf.getDimType())).collect(Collectors.toList());
					List<LogDimFunc> oneThreadAfterList = afterList.stream().filter(ldf -> oneThreadList.contains(ldf.getDimId()) && Objects.equals(dimTypeDimIdSet.getKey(), ldf.getDimType())).collect(Collectors.toList());
					futureList.add(pool.submit(diff(oneThreadPreList, oneThreadAfterList)));
					list.clear();
					i++;
				}
				
				// Submits the ids left in list as one task, with both input lists cut down to this
				// dimType and those ids.
				if (!CollectionUtils.isEmpty(list)) {
					List<Long> oneThreadList = list;
					List<LogDimFunc> oneThreadPreList = preList.stream().filter(ldd -> oneThreadList.contains(ldd.getDimId()) && Objects.equals(dimTypeDimIdSet.getKey(), ldd.getDimType())).collect(Collectors.toList());
					List<LogDimFunc> oneThreadAfterList = afterList.stream().filter(ldd -> oneThreadList.contains(ldd.getDimId()) && Objects.equals(dimTypeDimIdSet.getKey(), ldd.getDimType())).collect(Collectors.toList());
					futureList.add(pool.submit(diff(oneThreadPreList, oneThreadAfterList)));
				}
				
				// Waits on every future of this dimType before the next dimType starts; the first
				// failure is logged and rethrown as KDBizException, dropping the partial results.
				if(!CollectionUtils.isEmpty(futureList)) {
					for (Future<Map<String, List<LogDimFunc>>> future : futureList) {
						try {
							Map<String, List<LogDimFunc>> futureMap = future.get();
							List<LogDimFunc> futureDel = futureMap.get("del");
							List<LogDimFunc> futureAdd = futureMap.get("add");
							del.addAll(futureDel);
							add.addAll(futureAdd);
						} catch (Exception e) {
							log.error("LogDimFunc.logCompareMutiThread --> error, preList:{}, afterList:{}", preList, afterList, e);
							throw new KDBizException(new ErrorCode("0", e.getMessage()));
						}
					}
				}
			}
			
			// The byte estimate uses only the first deleted and first added element, passing null
			// for an empty side.
			Long elementBytes = PermMessage.getListEleOccupyBytes(CollectionUtils.isEmpty(del) ? null : del.get(0), CollectionUtils.isEmpty(add) ? null : add.get(0), null);
			
			map.put("ELEMENTBYTES", elementBytes);
			// Count of all changed entries, deleted plus added.
			map.put("ELEMENTCOUNT", del.size() + add.size());
			
			return map;
		} catch (Exception e) {
			log.error("LogDimFunc.logCompareMutiThread --> error, preList:{}, afterList:{}", preList, afterList, e);
			throw new KDBizException(new ErrorCode("0", e.getMessage()));
		}
	}
	
	/**
	 * Wraps logCompare as a task for the pool; a failure is logged with both lists and rethrown as
	 * KDBizException with error code "0".
	 */
	private static Callable<Map<String,List<LogDimFunc>>> diff(List<LogDimFunc> preList, List<LogDimFunc> afterList) {
		return new Callable<Map<String,List<LogDimFunc>>>() {

			@Override
			public Map<String, List<LogDimFunc>> call() throws Exception {
				try {
					return logCompare(preList, afterList);
				} catch (Exception ex) {
					log.error("LogDimFunc.diff --> error, preList:{}, afterList:{}", preList, afterList, ex);
					throw new KDBizException(new ErrorCode("0", ex.getMessage()));
				}
			}
		};
	}

	public static Map<String, List<LogDimFunc>> logCompare(List<LogDimFunc> preList, List<LogDimFunc> afterList) {
		Map<String, List<LogDimFunc>> map = new HashMap<>(2);
		// Deleted entries are what ListUtil.removeAll returns for preList against afterList, added
		// ones the reverse; the match rule is LogDimFunc.equals.
		List<LogDimFunc> delList = ListUtil.removeAll(preList, afterList);
		List<LogDimFunc> addList = ListUtil.removeAll(afterList, preList);
		String dimFuncDelDesc = ConstantsHelper.getDel();
		String funcPermDesc = ConstantsHelper.getFuncPerm();
		// Op text is the delete word followed by the function-permission word, while the
		// change-type text is the delete word alone.
		String delOpDesc = dimFuncDelDesc + funcPermDesc;
		// Sets the change fields on the entries removeAll returned; save2DB later reads
		// getDataChangeType() from them.
		delList.stream().forEach(ldf ->{
			ldf.setOpDesc(delOpDesc);
			ldf.setDataChangeType(EnumsDataChangeType.DEL);
			ldf.setDataChangeTypeDesc(dimFuncDelDesc);
		});

		String dimFuncAddDesc = ConstantsHelper.getAdd();
		String addOpDesc = dimFuncAddDesc + funcPermDesc;
		addList.stream().forEach(ldf ->{
			ldf.setOpDesc(addOpDesc);
			ldf.setDataChangeType(EnumsDataChangeType.ADD);
			ldf.setDataChangeTypeDesc(dimFuncAddDesc);
		});
		map.put("del", delList);
		map.put("add", addList);
		return map;
	}

	/**
	 * 插入了t_perm_log_diff_dimfunc表
	 */
	@Deprecated
	@SdkInternal
	public static void save2DB(List<LogDimFunc> diffList, Long fid) {
		// Passes null paraMap, so the full overload builds its default texts and control-type map.
		save2DB(diffList, fid, null);
	}

	@Deprecated
	@SdkInternal
	public static void save2DB(List<LogDimFunc> diffList, Long fid, Map<String, Object> paraMap) {
		// Passes no set, so influenced entity numbers are not collected.
		save2DB(diffList, fid, paraMap, null);
	}

	public static void save2DB(List<LogDimFunc> diffList, Long fid, Map<String, Object> paraMap,
			Set<String> influenceEntNumSet) {
		Map<String, List<LogDimFunc>> dimTypeRecordMap = new HashMap<>(8);
		Set<Long> userIdSet = new HashSet<>(8);
		Set<String> appIdSet = new HashSet<>(8);
		Set<String> entNumSet = new HashSet<>(8);
		Set<String> permItemIdSet = new HashSet<>(8);
		// One pass groups records by dimType and gathers the id sets used by the bulk lookups
		// below.
		for (LogDimFunc logDimFunc : diffList) {
			userIdSet.add(logDimFunc.getUserId());
			dimTypeRecordMap.computeIfAbsent(logDimFunc.getDimType(), k -> new ArrayList<>(10)).add(logDimFunc);
			appIdSet.add(logDimFunc.getAppId());
			entNumSet.add(logDimFunc.getEntityId());
			permItemIdSet.add(logDimFunc.getPermItemId());
		}
		// An empty diffList leaves the map empty: nothing is queried or inserted.
		if (null == dimTypeRecordMap || dimTypeRecordMap.isEmpty()) {
			return;
		}

		String includeDesc, notIncludeDesc;
		Map<String, PermCtrlType> entPermCtrlTypeMap;
		// Without paraMap the defaults are built here; a caller's paraMap must hold all three
		// keys, since entPermCtrlTypeMap is read from it with get in the loop.
		if (null == paraMap) {
			paraMap = new HashMap<>(8);
			paraMap.put("includeDesc", ConstantsHelper.getInclude());
			paraMap.put("notIncludeDesc", ConstantsHelper.getNotInclude());
			paraMap.put("entPermCtrlTypeMap", IsoDimHelper.getEntPermCtrlTypeMap(null));
		}
		entPermCtrlTypeMap = (Map<String, PermCtrlType>) paraMap.get("entPermCtrlTypeMap");
		includeDesc = (String) paraMap.get("includeDesc");
		notIncludeDesc = (String) paraMap.get("notIncludeDesc");

		// Each lookup runs once for the whole list instead of once per record.
		Map<Long, User> userInfoMap = UserHelper.getUserInfoMapByIds(userIdSet, null);
		Map<String, DynamicObject> appIdCloudMap = AppHelper.getCloudMap(new ArrayList<>(appIdSet));
		Map<String, String> allAppIdNameMap = AppHelper.getAllAppIdNameMap(appIdSet);
		Map<String, Object> ent_paraMap = new HashMap<>(8);
		ent_paraMap.put("paramEntNumSet", entNumSet);
		Map<String, Entity> entNumEntMap = FormHelper.getEntNumEntMap(ent_paraMap);
		Map<String, PermItem> permItemMap = PermItemHelper.getPermItemMap(permItemIdSet);

		StringBuilder sb = new StringBuilder();
		// Columns and placeholders line up at 25 each (6+4+4+3+4+4) and must keep the order of the
		// obj array below.
		sb.append("insert into ").append("t_perm_log_diff_dimfunc");
		sb.append("(fid, fperm_logid, fuser_id, fuser_name, fuser_number, fuser_username, ");
		//appId
		sb.append("fcloud_id, fcloud_name, fapp_id, fapp_name, ");
		//entityId
		sb.append("fentity_id, fentity_name, fperm_item_id, fperm_item_name, ");
		//dimId
		sb.append("fdim_id, fdim_number, fdim_name, ");
		// dimtype
		sb.append("finclude_suborg, finclude_suborg_desc, fdimtype, fdimtypedesc, ");
		sb.append(
			"fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
		sb.append(" values(");
		sb.append("?,?,?,?,?,?,");
		sb.append("?,?,?,?,");
		sb.append("?,?,?,?,");
		sb.append("?,?,?,");
		sb.append("?,?,?,?,");
		sb.append("?,?,?,?");
		sb.append(")");

		int size = diffList.size();
		// One id per diff entry; i counts only inserted rows, so entries skipped for an empty
		// dimType leave ids unused and i stays below size.
		long[] ids = ID.genLongIds(size);
		List<Object[]> paramList = new ArrayList<>(size);
		// All rows of one call share this create time.
		LocalDateTime curTime = LocalDateTime.now();
		Object[] obj = null;
		String cloudId = "", cloudName = "", appName = "", entityName = "", permItemName = "", includesuborgDesc = "", 
				dimTypeDesc = "", dimName = "", dimNumber = "", userName = "", userNumber = "", trueName = "";
		int i = 0;
		for (Map.Entry<String, List<LogDimFunc>> dimTypeRecord : dimTypeRecordMap.entrySet()) {
			String dimType = dimTypeRecord.getKey();
			List<LogDimFunc> recordList = dimTypeRecord.getValue();
			// Records whose dimType is empty are not inserted.
			if (StringUtils.isEmpty(dimType) || null == recordList || recordList.isEmpty()) {
				continue;
			}
			Set<Long> dimIdSet = recordList.stream().map(DimPermItem::getDimId).collect(Collectors.toSet());
			// Dimension names are fetched per dimType, because the dim lookup is keyed by type.
			Map<Long, Dim> dimMap = IsoDimHelper.getDimMap(new ArrayList<>(dimIdSet), dimType);
			for (LogDimFunc one : recordList) {
				String appId = one.getAppId();
				String entityId = one.getEntityId();
				String permItemId = one.getPermItemId();
				DynamicObject cloudObj = appIdCloudMap.get(appId);
				// Reset for each record so a missing cloud does not carry over the previous
				// record's values; dim and user fields below are reset the same way.
				cloudId = "";
				cloudName = "";
				if (null != cloudObj) {
					cloudId = cloudObj.getString("bizcloud.id");
					cloudName = cloudObj.getString("bizcloud.name");
				}
				appName = StrUtil.nullAbleStr(allAppIdNameMap.get(appId));
				Entity entity = entNumEntMap.get(entityId);
				entityName = null == entity ? "" : entity.getEntityName();
				PermItem permItem = permItemMap.get(permItemId);
				permItemName = null == permItem ? "" : permItem.getPermItemName();
				String includesuborg = one.getIncludesuborg();
				// "1" maps to the include text, any other non-empty value such as "0" to the
				// not-include text, and an empty value to "".
				includesuborgDesc = StringUtils.isEmpty(includesuborg) ? "" : "1".equals(includesuborg) ? includeDesc : notIncludeDesc;
				PermCtrlType permCtrlType = entPermCtrlTypeMap.get(dimType);
				// An unknown dimType gets a single space as its description rather than an empty
				// string.
				dimTypeDesc = null == permCtrlType ? " " : permCtrlType.getName();
				Long dimId = one.getDimId();
				Dim dim = dimMap.get(dimId);
				dimName = "";
				dimNumber = "";
				if (null != dim) {
					dimName = dim.getDimName();
					dimNumber = dim.getDimNumber();
				}
				Long userIdOne = one.getUserId();
				User user = userInfoMap.get(userIdOne);
				trueName = "";
				userNumber = "";
				userName = "";
				if(null != user) {
					trueName = StrUtil.nullAbleStr(user.getFtruename());
					userNumber = StrUtil.nullAbleStr(user.getFnumber());
					userName = StrUtil.nullAbleStr(user.getFusername());
				}

				String nullAbleAppId = StrUtil.nullAbleStr(appId);
				entityId = StrUtil.nullAbleStr(entityId);

                // fuser_name receives the true name and fuser_username the user name;
                // getDataChangeType() is dereferenced, so each entry needs its change type set.
                obj = new Object[] {ids[i], fid, userIdOne, trueName, userNumber, userName,
                StrUtil.nullAbleStr(cloudId), StrUtil.nullAbleStr(cloudName), nullAbleAppId, StrUtil.nullAbleStr(appName),
                entityId, StrUtil.nullAbleStr(entityName), StrUtil.nullAbleStr(permItemId),
                StrUtil.nullAbleStr(permItemName),
                dimId, StrUtil.nullAbleStr(dimNumber), StrUtil.nullAbleStr(dimName),
                StrUtil.nullAbleStr(includesuborg), StrUtil.nullAbleStr(includesuborgDesc), StrUtil.nullAbleStr(one.getDimType()),
                StrUtil.nullAbleStr(dimTypeDesc), StrUtil.nullAbleStr(one.getOpDesc()),
                curTime, one.getDataChangeType().getType(), one.getDataChangeTypeDesc()};
				paramList.add(obj);
				// Adds the entity number after null-to-string conversion, once per inserted row.
				if (null != influenceEntNumSet) {
					influenceEntNumSet.add(entityId);
				}
				i++;
			}
		}
		// Inserts on the log database route in batches of
		// PermHelperConst.SQL_INSERT_BATCH_NUM_5000 rows.
		SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
	}
	// endregion

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getUserNumber() {
		return userNumber;
	}

	public void setUserNumber(String userNumber) {
		this.userNumber = userNumber;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
