/*
 * Records one field-level permission entry under a data isolation dimension and works out which
 * such entries were added or removed between two versions of a permission scheme.
 * logCompareMutiThread groups dimension ids by dimension type, cuts each group into batches of two
 * ids, and runs logCompare on each batch through the class's single-worker pool. It then merges
 * the results, and logCompare tags each record as a deletion or an addition. The tagged records go
 * to save2DB, which looks up cloud, app, entity, field and dimension names and batch-inserts one
 * log row per record. The static pool is shared by all calls in the class.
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
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.constant.PermHelperConst;
import kd.bos.permission.cache.helper.AppHelper;
import kd.bos.permission.cache.helper.ConstantsHelper;
import kd.bos.permission.cache.helper.FormHelper;
import kd.bos.permission.cache.helper.IsoDimHelper;
import kd.bos.permission.cache.model.Dim;
import kd.bos.permission.cache.util.ListUtil;
import kd.bos.permission.cache.util.PermMessage;
import kd.bos.permission.cache.util.SqlUtil;
import kd.bos.permission.cache.util.StrUtil;
import kd.bos.permission.enums.EnumsDataChangeType;
import kd.bos.permission.log.model.common.EntityField;
import kd.bos.permission.model.perm.Entity;
import kd.bos.permission.model.perm.PermCtrlType;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.StringUtils;
import kd.sdk.annotation.SdkInternal;

/**
 * 字段级权限记录值，方案增删时--对比用
 */
public class LogDimField extends EntityField implements Serializable {

	private static final long serialVersionUID = -9115790724798537540L;

	private static final Log log = LogFactory.getLog(LogDimField.class);

	/**
	 * Built with one thread, so submitted diff tasks run one after another and callers of
	 * logCompareMutiThread queue behind each other's tasks.
	 */
	private static ThreadPool pool;

	static {
		pool = ThreadPools.newFixedThreadPool("Permission_LogDimField_Pool", 1);
	}

	/**
	 * 所属数据隔离维度ID
	 */
	private Long dimId;
	/**
	 * 所属数据隔离维度number
	 */
	private String dimNumber;
	/**
	 * 所属数据隔离维度Name
	 */
	private String dimName;
	/**
	 * 包含下级
	 * 1包含，0不包含
	 */
	private String includesuborg;
	/**
	 * 包含下级中文描述
	 */
	private String includesuborgDesc;
	/**
	 * 维度类型，值为数据隔离控制类型{@link PermCtrlType}
	 */
	private String dimType;
	/**
	 * 维度类型描述
	 */
	private String dimTypeDesc;
	
	
	/**
	 * Equal only when the inherited fields match and so do dimId, includesuborg and dimType. Names
	 * and description fields are left out, so records that differ only in those count as equal.
	 */
	@Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        LogDimField that = (LogDimField) o;
        return Objects.equals(dimId, that.dimId) &&
                Objects.equals(includesuborg, that.includesuborg) &&
                Objects.equals(dimType, that.dimType);
    }

    /**
     * Hashes the same fields equals compares, keeping equal records in the same hash bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), dimId, includesuborg, dimType);
    }

    /**
	 * 比较权限方案--多线程
	 * @param preldfList		转换前字段级记录
	 * @param afterldfList	    转换后字段级记录
	 * @return del/add差异记录及元素字节数、元素个数
	 */
	public static Map<String, Object> logCompareMutiThread(List<LogDimField> preldfList, List<LogDimField> afterldfList) {
		// When both inputs are empty, the early return gives back only these two empty lists,
		// without the ELEMENTBYTES and ELEMENTCOUNT keys.
		Map<String, Object> map = new HashMap<>(3);
		map.put("del", new LinkedList<LogDimField>());
		map.put("add", new LinkedList<LogDimField>());

	    try {
	    	//维度类型 -> 维度ID集合
			Map<String, Set<Long>> dimTypeDimIdSetMap = new HashMap<>(8);
			// Ids from both sides go into one set per type, so an id present before and after is
			// batched once and both of its sides land in the same task.
			for(LogDimField one : preldfList) {
				dimTypeDimIdSetMap.computeIfAbsent(one.getDimType(), k -> new HashSet<>(8)).add(one.getDimId());
			}
			for(LogDimField one : afterldfList) {
				dimTypeDimIdSetMap.computeIfAbsent(one.getDimType(), k -> new HashSet<>(8)).add(one.getDimId());
			}

			if(null == dimTypeDimIdSetMap || dimTypeDimIdSetMap.isEmpty()) {
				return map;
			}

			List<LogDimField> del = (List<LogDimField>) map.get("del");
			List<LogDimField> add = (List<LogDimField>) map.get("add");

	    	for(Map.Entry<String, Set<Long>> dimTypeDimIdSet : dimTypeDimIdSetMap.entrySet()) {
				Set<Long> ldfdimIdSet = dimTypeDimIdSet.getValue();
				Iterator<Long> ldfiterator = ldfdimIdSet.iterator();

				// Ids are batched in pairs: with ids a,b,c,d,e, index 0 only buffers a, index 1
				// submits [a,b], index 3 submits [c,d], and e is left for the submit after the
				// loop.
				int i = 0;
				int ldfoneThreadDeal = 2;
				List<Long> list = new ArrayList<>(ldfoneThreadDeal);

				List<Future> ldffutureList = new ArrayList<>(ldfdimIdSet.size());
				while (ldfiterator.hasNext()) {
					Long dimId = ldfiterator.next();
					list.add(dimId);
					// An odd index closes the current pair, because the count of buffered ids
					// becomes even.
					if(i % ldfoneThreadDeal != 0) {
						List<Long> oneThreadList = list;
						// Both lists are collected here, before list.clear(), so each task keeps
						// its own lists after the shared buffer is cleared. The filter matches
						// both dimId and this batch's dimType.
						List<LogDimField> oneThreadPreList = preldfList.stream().filter(ldf -> oneThreadList.contains(ldf.getDimId()) && Objects.equals(dimTypeDimIdSet.getKey(), ldf.getDimType())).collect(Collectors.toList());
						List<LogDimField> oneThreadAfterList = afterldfList.stream().filter(ldf -> oneThreadList.contains(ldf.getDimId()) && Objects.equals(dimTypeDimIdSet.getKey(), ldf.getDimType())).collect(Collectors.toList());
						ldffutureList.add(pool.submit(diff(oneThreadPreList, oneThreadAfterList)));
						list.clear();
					}
					i++;
				}
				// Submits the one id left over when a dimension type has an odd number of ids.
				if(!CollectionUtils.isEmpty(list)) {
					List<Long> oneThreadList = list;
					List<LogDimField> oneThreadPreList = preldfList.stream().filter(ldd -> oneThreadList.contains(ldd.getDimId()) && Objects.equals(dimTypeDimIdSet.getKey(), ldd.getDimType())).collect(Collectors.toList());
					List<LogDimField> oneThreadAfterList = afterldfList.stream().filter(ldd -> oneThreadList.contains(ldd.getDimId()) && Objects.equals(dimTypeDimIdSet.getKey(), ldd.getDimType())).collect(Collectors.toList());
					ldffutureList.add(pool.submit(diff(oneThreadPreList, oneThreadAfterList)));
				}

				// Futures are read in submission order, so within a type, records keep batch
				// order. The order of types follows HashMap iteration and is not fixed.
				if(!CollectionUtils.isEmpty(ldffutureList)) {
					for(Future<Map<String, List<LogDimField>>> future : ldffutureList) {
						try {
							// Blocks until that batch is done. A failure is logged with both full
							// input lists and rethrown as a KDBizException with code "0" and the
							// cause's message. This stops the whole comparison.
							Map<String, List<LogDimField>> futureMap = future.get();
							List<LogDimField> futureDel = futureMap.get("del");
							List<LogDimField> futureAdd = futureMap.get("add");

							del.addAll(futureDel);
							add.addAll(futureAdd);
						} catch (Exception e) {
							log.error("LogDimField.logCompareMutiThread --> error, preldfList:{}, afterldfList:{}"
									, preldfList, afterldfList, e);
							throw new KDBizException(new ErrorCode("0", e.getMessage()));
						}
					}
				}
	    	}
	    	//获取del、add列表首个元素占用字节数
			Long elementBytes = PermMessage.getListEleOccupyBytes(CollectionUtils.isEmpty(del) ? null : del.get(0)
					, CollectionUtils.isEmpty(add) ? null : add.get(0), null);
			map.put("ELEMENTBYTES", elementBytes);
			// The count is the total of deleted and added records across all dimension types.
			map.put("ELEMENTCOUNT", del.size() + add.size());
			return map;
	    } catch (Exception e) {
			log.error("LogDimField.logCompareMutiThread --> error, preldfList:{}, afterldfList:{}"
					, preldfList, afterldfList, e);
			throw new KDBizException(new ErrorCode("0", e.getMessage()));
		}
	}

	/**
	 * Wraps logCompare in a Callable so a batch can be handed to the pool. Failures are logged
	 * with that batch's lists before being rethrown.
	 */
	private static Callable<Map<String, List<LogDimField>>> diff(List<LogDimField> preList, List<LogDimField> afterList) {
		return new Callable<Map<String, List<LogDimField>>>() {
			@Override
			public Map<String, List<LogDimField>> call() throws Exception {
				try {
					return LogDimField.logCompare(preList, afterList);
				} catch (Exception e) {
					log.error("LogDimField.diff --> error, preList:{}, afterList:{}", preList, afterList, e);
					throw new KDBizException(new ErrorCode("0", e.getMessage()));
				}
			}
		};
	}

    /**
     * Compares one batch: records left in the before list after ListUtil.removeAll against the
     * after list become deletions, and the reverse become additions. A record whose non-equality
     * fields changed does not show up. A change in dimension, sub-org flag or type gives one
     * deletion and one addition.
     */
    public static Map<String, List<LogDimField>> logCompare(List<LogDimField> preldfList, List<LogDimField> afterldfList) {
    	Map<String, List<LogDimField>> map = new HashMap<>(2);
    	//先过滤出控制模式非空且不为0的字段级记录
    	List<LogDimField> preControlledList = preldfList.stream().filter(x -> StringUtils.isNotEmpty(x.getControlMode()) && !x.getControlMode().equals("0")).collect(Collectors.toList());
    	List<LogDimField> afterControlledList = afterldfList.stream().filter(x -> StringUtils.isNotEmpty(x.getControlMode()) && !x.getControlMode().equals("0")).collect(Collectors.toList());
    	List<LogDimField> delList = ListUtil.removeAll(preControlledList, afterControlledList);
    	List<LogDimField> addList = ListUtil.removeAll(afterControlledList, preControlledList);
    	
    	// Tags the returned records in place with operation text and change type. save2DB later
    	// reads getDataChangeType on each record, so records passed there need this tag.
    	delList.stream().forEach(ldf -> {
			ldf.setOpDesc(ConstantsHelper.getDel() + ConstantsHelper.getFieldPerm());
			ldf.setDataChangeType(EnumsDataChangeType.DEL);
			ldf.setDataChangeTypeDesc(ConstantsHelper.getDel());
		});
    	addList.stream().forEach(ldf -> {
			ldf.setOpDesc(ConstantsHelper.getAdd() + ConstantsHelper.getFieldPerm());
			ldf.setDataChangeType(EnumsDataChangeType.ADD);
			ldf.setDataChangeTypeDesc(ConstantsHelper.getAdd());
		});

    	map.put("del", delList);
    	map.put("add", addList);
    	
    	return map;
    }

	/**
	 * 存储-增删变为一条记录，包含增删标记
	 * @param diffList
	 * @param perm_logid
	 */
	@Deprecated
	@SdkInternal
    public static void save2DB(List<LogDimField> diffList, Long perm_logid) {
		// Delegates with no parameter map, so defaults are loaded, and with no set to collect
		// affected entities.
		save2DB(diffList, perm_logid, null);
	}

	/**
	 * 存储-构造好参数
	 * @param diffList
	 * @param perm_logid
	 */
	@Deprecated
	@SdkInternal
	public static void save2DB(List<LogDimField> diffList, Long perm_logid, Map<String, Object> paraMap) {
		save2DB(diffList, perm_logid, paraMap, null);
	}

	/**
	 * 存储-构造好参数
	 * @param diffList
	 * @param perm_logid
	 */
    public static void save2DB(List<LogDimField> diffList, Long perm_logid, Map<String, Object> paraMap, Set<String> influenceEntNumSet) {
    	// Records are grouped by their raw dimension type. App ids and entity ids from every
    	// record are gathered first, so names can be looked up in one call per kind.
    	Map<String, List<LogDimField>> dimTypeRecordMap = new HashMap<>(8);
		Set<String> appIdSet = new HashSet<>(8);
		Set<String> entNumSet = new HashSet<>(8);
		for(LogDimField one : diffList) {
			dimTypeRecordMap.computeIfAbsent(one.getDimType(), k -> new ArrayList<>(10)).add(one);
			appIdSet.add(one.getAppId());
			entNumSet.add(one.getEntityId());
		}

		// An empty diffList means no groups, so nothing is inserted.
		if(null == dimTypeRecordMap || dimTypeRecordMap.isEmpty()){
			return;
		}

		// A caller-supplied map must carry includeDesc, notIncludeDesc and a non-null
		// entPermCtrlTypeMap, because all three are read unchecked below.
		if(null == paraMap) {
			paraMap = new HashMap<>(8);
			paraMap.put("includeDesc", ConstantsHelper.getInclude());
			paraMap.put("notIncludeDesc", ConstantsHelper.getNotInclude());
			paraMap.put("entPermCtrlTypeMap", IsoDimHelper.getEntPermCtrlTypeMap(null));
		}
		Map<String, PermCtrlType> entPermCtrlTypeMap = (Map<String, PermCtrlType>) paraMap.get("entPermCtrlTypeMap");
		String includeDesc = (String) paraMap.get("includeDesc");
		String notIncludeDesc = (String) paraMap.get("notIncludeDesc");

		Map<String, DynamicObject> appIdCloudMap = AppHelper.getCloudMap(new ArrayList<>(appIdSet));
    	Map<String, String> allAppIdNameMap = AppHelper.getAllAppIdNameMap(appIdSet);

		Map<String, Object> ent_paraMap = new HashMap<>(8);
		ent_paraMap.put("paramEntNumSet", entNumSet);
		Map<String, Entity> entNumEntMap = FormHelper.getEntNumEntMap(ent_paraMap);

    	// The column list and the 23 placeholders must stay in the same order as the Object array
    	// built for each row.
    	StringBuilder sb = new StringBuilder();
		sb.append("insert into ").append("t_perm_log_diff_dimfield");
		sb.append("(fid, fperm_logid, fcloud_id, fcloud_name, fapp_id, fapp_name, fentity_id, fentity_name, " +
				"ffield_name, ffield_comment, fcontrol_mode, fcontrol_modedesc, " +
				"fdim_id, fdim_number, fdim_name, finclude_suborg, finclude_suborg_desc, " +
				"fdimtype, fdimtypedesc, fop_desc, fcreate_time, fdatachange_type, fdatachange_type_desc)");
		sb.append(" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

		int size = diffList.size();
		// One id is generated per input record, but i only advances for rows actually written.
		// Records in skipped types leave ids at the end of the array unused.
		long[] ids = ID.genLongIds(size);

		List<Object[]> paramList = new ArrayList<>(size);
		// Every row from one save gets the same creation time.
		LocalDateTime curTime = LocalDateTime.now();
		Object[] obj = null;
		String cloudId = "", cloudName = "", appName = "", entityName = "", includesuborgDesc = "", dimTypeDesc = "", dimName = "", dimNumber = "";
		String fieldComment = "";
		// The same map goes to every field-name lookup in this save.
		Map<String, Map<String, Object>> hasLoadMap = new HashMap<>(8);
		int i = 0;
		Map<String, String> pctMap = IsoDimHelper.permCtrlTypeMap();
		for(Map.Entry<String, List<LogDimField>> dimTypeRecord : dimTypeRecordMap.entrySet()) {
			String dimType = dimTypeRecord.getKey();
			//转换为数据隔离控制类型，无对应类型则过滤掉
			dimType = pctMap.get(dimType);
			List<LogDimField> recordList = dimTypeRecord.getValue();
			if(StringUtils.isEmpty(dimType) || null == recordList || recordList.isEmpty()) {
				continue;
			}

			Set<Long> dimIdSet = recordList.stream().map(LogDimField::getDimId).collect(Collectors.toSet());
			// Dimensions are loaded once per type for all ids in the group. A dimension id that is
			// not found leaves its name and number empty.
			Map<Long, Dim> dimMap = IsoDimHelper.getDimMap(new ArrayList<>(dimIdSet), dimType);
			for(LogDimField one : recordList) {
				String appId = StrUtil.nullAbleStr(one.getAppId());
				String entityId = StrUtil.nullAbleStr(one.getEntityId());
				DynamicObject cloudObj = appIdCloudMap.get(appId);
				// These variables live outside the loop, so they are reset for every row before
				// the lookup can fill them.
				cloudId = "";
				cloudName = "";
				if(null != cloudObj) {
					cloudId = StrUtil.nullAbleStr(cloudObj.getString("bizcloud.id"));
					cloudName = StrUtil.nullAbleStr(cloudObj.getString("bizcloud.name"));
				}
				appName = StrUtil.nullAbleStr(allAppIdNameMap.get(appId));
				Entity entity = entNumEntMap.get(entityId);
				entityName = null == entity ? "" : entity.getEntityName();

				String fieldName = StrUtil.nullAbleStr(one.getFieldName());
				fieldComment = FormHelper.getEntityFieldNameMultiEnt(hasLoadMap, entityId, fieldName);

				String controlMode = StrUtil.nullAbleStr(one.getControlMode());
				String controlModeDesc = ConstantsHelper.getControlModelDesc(controlMode);
				String includesuborg = StrUtil.nullAbleStr(one.getIncludesuborg());
				// "1" maps to the include text, any other non-empty value to the not-include text,
				// and an empty value to "".
				includesuborgDesc = StringUtils.isEmpty(includesuborg) ? "" : "1".equals(includesuborg) ? includeDesc : notIncludeDesc;
				PermCtrlType permCtrlType = entPermCtrlTypeMap.get(dimType);
				// When the control type is not in entPermCtrlTypeMap, the description is a single
				// space, not an empty string.
				dimTypeDesc = null == permCtrlType ? " " : permCtrlType.getName();
				Long dimId = one.getDimId();
				Dim dim = dimMap.get(dimId);
				dimName = "";
				dimNumber = "";
				if(null != dim) {
					dimName = StrUtil.nullAbleStr(dim.getDimName());
					dimNumber = StrUtil.nullAbleStr(dim.getDimNumber());
				}
				String opDesc = StrUtil.nullAbleStr(one.getOpDesc());
				
				// The row stores the mapped control type, not the record's raw dimType. The change
				// type must not be null here.
				obj = new Object[] {ids[i],perm_logid,cloudId,cloudName,
						appId,appName,entityId,entityName,
						fieldName,fieldComment,controlMode,controlModeDesc,
						one.getDimId(),dimNumber,dimName,includesuborg,includesuborgDesc,
						dimType,dimTypeDesc,opDesc,curTime
						,one.getDataChangeType().getType(),one.getDataChangeTypeDesc()};
				
				paramList.add(obj);

				// A null set means the caller does not collect affected entities. When the set is
				// given, each written row's entity id is added.
				if(null != influenceEntNumSet) {
					//记录受影响的实体
					influenceEntNumSet.add(entityId);
				}
				
				i++;
			}
		}
    	// All rows go out in one call, batched by the insert-size constant, on the log database
    	// route.
    	SqlUtil.syncInsert(paramList, sb.toString(), PermHelperConst.SQL_INSERT_BATCH_NUM_5000, DBRoute.log, true);
    }


	public Long getDimId() {
		return dimId;
	}

	public void setDimId(Long dimId) {
		this.dimId = dimId;
	}

	public String getDimNumber() {
		return dimNumber;
	}

	public void setDimNumber(String dimNumber) {
		this.dimNumber = dimNumber;
	}

	public String getDimName() {
		return dimName;
	}

	public void setDimName(String dimName) {
		this.dimName = dimName;
	}

	public String getIncludesuborg() {
		return includesuborg;
	}

	public void setIncludesuborg(String includesuborg) {
		this.includesuborg = includesuborg;
	}

	public String getIncludesuborgDesc() {
		return includesuborgDesc;
	}

	public void setIncludesuborgDesc(String includesuborgDesc) {
		this.includesuborgDesc = includesuborgDesc;
	}

	/**
	 * Returns the raw type used both for grouping and in equality. save2DB converts it through the
	 * control-type map before writing.
	 */
	public String getDimType() {
		return dimType;
	}

	public void setDimType(String dimType) {
		this.dimType = dimType;
	}

	public String getDimTypeDesc() {
		return dimTypeDesc;
	}

	public void setDimTypeDesc(String dimTypeDesc) {
		this.dimTypeDesc = dimTypeDesc;
	}
	
	
	
}
