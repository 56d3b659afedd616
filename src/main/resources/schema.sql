-- Tables of the permission change log and the role data that it reads.
create table if not exists t_perm_role (
    fid varchar(36) primary key, ftype varchar(10), fnumber varchar(100), flongnumber varchar(255),
    fparentroleid varchar(36), fbizdomainid varchar(36), frolegroupid varchar(36),
    fcreatetime timestamp, fcreatorid bigint, fmodifytime timestamp, fmodifierid bigint,
    fstatus varchar(10), fenable varchar(10), fgroupid varchar(36), fdisablerid bigint,
    fdisabledate timestamp, fmasterid varchar(36), fissystem varchar(10), fremark varchar(255),
    fdimtypeid varchar(100)
);

create table if not exists t_perm_role_l (
    fid varchar(36), flocaleid varchar(20), fname varchar(255)
);

create table if not exists t_perm_rolepermdetial (
    froleid varchar(36), fbizappid varchar(36), fentitytypeid varchar(100), fpermitemid varchar(36)
);

create table if not exists t_perm_log (
    fid bigint primary key, fhasgendiff varchar(2000)
);

create table if not exists t_perm_log_user (
    fid bigint primary key, fperm_logid bigint, fuser_id bigint, fuser_name varchar(255),
    fuser_number varchar(100), fuser_username varchar(100)
);

create table if not exists t_perm_log_diff_dimfunc (
    fid bigint primary key, fperm_logid bigint, fuser_id bigint, fuser_name varchar(255),
    fuser_number varchar(100), fuser_username varchar(100),
    fcloud_id varchar(36), fcloud_name varchar(255), fapp_id varchar(36), fapp_name varchar(255),
    fentity_id varchar(100), fentity_name varchar(255), fperm_item_id varchar(36), fperm_item_name varchar(255),
    fdim_id bigint, fdim_number varchar(100), fdim_name varchar(255),
    finclude_suborg varchar(10), finclude_suborg_desc varchar(50), fdimtype varchar(100), fdimtypedesc varchar(255),
    fop_desc varchar(255), fcreate_time timestamp, fdatachange_type varchar(10), fdatachange_type_desc varchar(50)
);

create table if not exists t_perm_log_diff_dimfield (
    fid bigint primary key, fperm_logid bigint,
    fcloud_id varchar(36), fcloud_name varchar(255), fapp_id varchar(36), fapp_name varchar(255),
    fentity_id varchar(100), fentity_name varchar(255),
    ffield_name varchar(100), ffield_comment varchar(255), fcontrol_mode varchar(10), fcontrol_modedesc varchar(50),
    fdim_id bigint, fdim_number varchar(100), fdim_name varchar(255),
    finclude_suborg varchar(10), finclude_suborg_desc varchar(50), fdimtype varchar(100), fdimtypedesc varchar(255),
    fop_desc varchar(255), fcreate_time timestamp, fdatachange_type varchar(10), fdatachange_type_desc varchar(50)
);

create table if not exists t_perm_log_diff_dimfps (
    fid bigint primary key, fperm_logid bigint,
    fcloud_id varchar(36), fcloud_name varchar(255), fapp_id varchar(36), fapp_name varchar(255),
    fentity_num varchar(100), fentity_name varchar(255), ffpschemeid bigint, ffpschemename varchar(255),
    fsensitive varchar(10), fdim_id bigint, fdim_number varchar(100), fdim_name varchar(255),
    finclude_suborg varchar(10), finclude_suborg_desc varchar(50), fdimtype varchar(100), fdimtypedesc varchar(255),
    fop_desc varchar(255), fcreate_time timestamp, fdatachange_type varchar(10), fdatachange_type_desc varchar(50)
);

create table if not exists t_perm_log_diff_dimnewdr (
    fid bigint primary key, fperm_logid bigint, fuser_id bigint, fuser_name varchar(255),
    fuser_number varchar(100), fuser_username varchar(100),
    fcloud_id varchar(36), fcloud_name varchar(255), fapp_id varchar(36), fapp_name varchar(255),
    fentity_id varchar(100), fentity_name varchar(255), fperm_item_id varchar(36), fperm_item_name varchar(255),
    fdim_id bigint, fdim_number varchar(100), fdim_name varchar(255),
    fdatarule_id bigint, fdatarule_name varchar(255), fdimtype varchar(100), fdimtypedesc varchar(255),
    fop_desc varchar(255), fcreate_time timestamp, fdatachange_type varchar(10), fdatachange_type_desc varchar(50)
);

create table if not exists t_perm_log_diff_dimnewdrp (
    fid bigint primary key, fperm_logid bigint, fuser_id bigint, fuser_name varchar(255),
    fuser_number varchar(100), fuser_username varchar(100),
    fcloud_id varchar(36), fcloud_name varchar(255), fapp_id varchar(36), fapp_name varchar(255),
    fentity_id varchar(100), fentity_name varchar(255), fperm_item_id varchar(36), fperm_item_name varchar(255),
    fdim_id bigint, fdim_number varchar(100), fdim_name varchar(255),
    fdatarule_id bigint, fdatarule_name varchar(255), fdimtype varchar(100), fdimtypedesc varchar(255),
    fop_desc varchar(255), fcreate_time timestamp, fdatachange_type varchar(10), fdatachange_type_desc varchar(50),
    fprop_key varchar(100), fprop_name varchar(255), fpropent_num varchar(100), fpropent_name varchar(255)
);
