-- The bundled game data: sqlite3 src/main/assets/data.db < src/main/db/data.sql
-- Column order matters: DataReader.getAllHeros reads unit by position, getTooltip takes column 1.
CREATE TABLE unit (id INTEGER PRIMARY KEY, name TEXT, personal_spell_id TEXT, personal_spell_type INTEGER,
    icon TEXT, control_ability TEXT, attack_ability TEXT, mana_damage TEXT, defence_ability TEXT,
    assist_ability TEXT, spell_id0 TEXT, spell_id1 TEXT, spell_id2 TEXT, spell_id3 TEXT,
    primary_item_id1 TEXT, primary_item_id2 TEXT, primary_item_id3 TEXT, primary_item_id4 TEXT,
    primary_item_id5 TEXT, primary_item_id6 TEXT, discription TEXT, hero_introduction TEXT,
    property_tag TEXT, characteristic_description TEXT, is_suitable_for_novice TEXT);
CREATE TABLE hero (id INTEGER PRIMARY KEY, introduce TEXT, recommendation TEXT, recommendation_spells TEXT,
    tips_self TEXT, tips_ally TEXT, tips_enemy TEXT, lane TEXT, biography TEXT);
CREATE TABLE spell (id INTEGER PRIMARY KEY, icon INTEGER, name TEXT, description TEXT, tooltip_id INTEGER);
CREATE TABLE tooltip (id INTEGER PRIMARY KEY, tooltips TEXT, name TEXT);
CREATE TABLE item (id INTEGER PRIMARY KEY, name TEXT, icon_id TEXT, tooltip_id TEXT, sell_price INTEGER,
    sub_id1 INTEGER DEFAULT 0, sub_id2 INTEGER DEFAULT 0, sub_id3 INTEGER DEFAULT 0, sub_id4 INTEGER DEFAULT 0);
CREATE TABLE sellitem (id INTEGER PRIMARY KEY, shop_id INTEGER, itemid INTEGER, shop_class TEXT, description TEXT);

INSERT INTO unit VALUES (1, '铁壁守卫', '105', 1, 'h1', 80, 40, 20, 90, 50, '101', '102', '103', '104',
    '1002', '1004', '1006', '1001', '1005', '1007', '站在最前排承受伤害的守卫。', '守护队友', '力量', '坦克|控制', 'true');
INSERT INTO unit VALUES (2, '疾风射手', '205', 2, 'h2', 30, 95, 10, 30, 20, '201', '202', '203', '204',
    '1001', '1006', '1008', '1004', '1005', '1002', '远处出手的弓箭手。', '高额输出', '敏捷', '物理输出||远程|', 'false');
INSERT INTO unit VALUES (3, '林间医者', '305', 3, 'h3', 50, 20, 70, 40, 90, '301', '302', '303', '304',
    '1003', '1007', '1004', '1005', '1002', '1001', '在林间照料伤员的医者。', '治疗队友', '智力', '治疗|辅助', 'true');

INSERT INTO hero VALUES (1, '前排守卫', '推荐新手', '101,102', '保护队友', '跟在后面', '先打后排', '上路', '守卫的故事');
INSERT INTO hero VALUES (2, '远程射手', '推荐进阶', '201,203', '保持距离', '保护射手', '贴身攻击', '下路', '射手的故事');
INSERT INTO hero VALUES (3, '治疗医者', '推荐新手', '301,304', '站在后排', '靠近医者', '打断治疗', '中路', '医者的故事');

INSERT INTO spell VALUES (101, 1011, '盾击', '用盾牌击晕敌人', 101);
INSERT INTO spell VALUES (102, 1021, '嘲讽', '迫使敌人攻击自己', 102);
INSERT INTO spell VALUES (103, 1031, '坚守', '减少受到的伤害', 103);
INSERT INTO spell VALUES (104, 1041, '冲锋', '冲向目标', 104);
INSERT INTO spell VALUES (105, 10511, '铁壁', '短时间内免疫伤害', 105);
INSERT INTO spell VALUES (201, 2011, '连射', '连续射出三箭', 201);
INSERT INTO spell VALUES (202, 2021, '穿透箭', '穿透一排敌人', 202);
INSERT INTO spell VALUES (203, 2031, '疾步', '提高移动速度', 203);
INSERT INTO spell VALUES (204, 2041, '箭雨', '对区域造成伤害', 204);
INSERT INTO spell VALUES (205, 20511, '鹰眼', '提高射程', 205);
INSERT INTO spell VALUES (301, 3011, '治愈', '恢复队友生命', 301);
INSERT INTO spell VALUES (302, 3021, '缠绕', '定住敌人', 302);
INSERT INTO spell VALUES (303, 3031, '净化', '移除负面效果', 303);
INSERT INTO spell VALUES (304, 3041, '复苏', '持续恢复生命', 304);
INSERT INTO spell VALUES (305, 30511, '林间之力', '提高全队回复', 305);

INSERT INTO tooltip VALUES (101, '|cffffcc00盾击|r|n击晕敌人|cff00ff001|r秒', '盾击');
INSERT INTO tooltip VALUES (102, '|cffffcc00嘲讽|r|n敌人攻击你|cff00ff002|r秒', '嘲讽');
INSERT INTO tooltip VALUES (103, '|cffffcc00坚守|r|n减少|cff00ff0030|r%伤害', '坚守');
INSERT INTO tooltip VALUES (104, '|cffffcc00冲锋|r|n冲向目标并造成|cffff000080|r点伤害', '冲锋');
INSERT INTO tooltip VALUES (105, '|cffffcc00铁壁|r|n免疫伤害|cff00ff002|r秒', '铁壁');
INSERT INTO tooltip VALUES (201, '|cffffcc00连射|r|n射出|cff00ff003|r支箭', '连射');
INSERT INTO tooltip VALUES (202, '|cffffcc00穿透箭|r|n造成|cffff0000120|r点伤害', '穿透箭');
INSERT INTO tooltip VALUES (203, '|cffffcc00疾步|r|n移动速度提高|cff00ff0040|r%', '疾步');
INSERT INTO tooltip VALUES (204, '|cffffcc00箭雨|r|n每秒造成|cffff000050|r点伤害', '箭雨');
INSERT INTO tooltip VALUES (205, '|cffffcc00鹰眼|r|n射程提高|cff00ff00200|r', '鹰眼');
INSERT INTO tooltip VALUES (301, '|cffffcc00治愈|r|n恢复|cff00ff00150|r点生命', '治愈');
INSERT INTO tooltip VALUES (302, '|cffffcc00缠绕|r|n定住敌人|cff00ff002|r秒', '缠绕');
INSERT INTO tooltip VALUES (303, '|cffffcc00净化|r|n移除负面效果', '净化');
INSERT INTO tooltip VALUES (304, '|cffffcc00复苏|r|n每秒恢复|cff00ff0020|r点生命', '复苏');
INSERT INTO tooltip VALUES (305, '|cffffcc00林间之力|r|n全队回复提高|cff00ff0025|r%', '林间之力');
INSERT INTO tooltip VALUES (2001, '|cffffcc00铁剑|r|n攻击力|cff00ff00+10|r', '铁剑');
INSERT INTO tooltip VALUES (2002, '|cffffcc00皮甲|r|n护甲|cff00ff00+5|r', '皮甲');
INSERT INTO tooltip VALUES (2003, '|cffffcc00法杖|r|n法术强度|cff00ff00+15|r', '法杖');
INSERT INTO tooltip VALUES (2004, '|cffffcc00草鞋|r|n移动速度|cff00ff00+20|r', '草鞋');
INSERT INTO tooltip VALUES (2005, '|cffffcc00药水|r|n恢复|cff00ff00100|r点生命', '药水');
INSERT INTO tooltip VALUES (2006, '|cffffcc00破甲剑|r|n攻击力|cff00ff00+25|r|n护甲|cff00ff00+5|r', '破甲剑');
INSERT INTO tooltip VALUES (2007, '|cffffcc00秘法靴|r|n法术强度|cff00ff00+15|r|n移动速度|cff00ff00+30|r', '秘法靴');
INSERT INTO tooltip VALUES (2008, '|cffffcc00圣剑|r|n攻击力|cff00ff00+50|r', '圣剑');
INSERT INTO tooltip VALUES (2009, '|cffffcc00旧护符|r|n已不再出售', '旧护符');

INSERT INTO item (id, name, icon_id, tooltip_id, sell_price) VALUES (1001, '铁剑', '3001', '2001', 300);
INSERT INTO item (id, name, icon_id, tooltip_id, sell_price) VALUES (1002, '皮甲', '3002', '2002', 250);
INSERT INTO item (id, name, icon_id, tooltip_id, sell_price) VALUES (1003, '法杖', '3003', '2003', 350);
INSERT INTO item (id, name, icon_id, tooltip_id, sell_price) VALUES (1004, '草鞋', '3004', '2004', 200);
INSERT INTO item (id, name, icon_id, tooltip_id, sell_price) VALUES (1005, '药水', '3005', '2005', 50);
INSERT INTO item (id, name, icon_id, tooltip_id, sell_price, sub_id1, sub_id2) VALUES (1006, '破甲剑', '3006', '2006', 900, 1001, 1002);
INSERT INTO item (id, name, icon_id, tooltip_id, sell_price, sub_id1, sub_id2) VALUES (1007, '秘法靴', '3007', '2007', 800, 1003, 1004);
INSERT INTO item (id, name, icon_id, tooltip_id, sell_price, sub_id1, sub_id2) VALUES (1008, '圣剑', '3008', '2008', 2000, 1006, 1001);
INSERT INTO item (id, name, icon_id, tooltip_id, sell_price) VALUES (1009, '旧护符', '3009', '2009', 100);

INSERT INTO sellitem VALUES (1, 1, 1001, '11', '基础攻击');
INSERT INTO sellitem VALUES (2, 1, 1002, '21', '基础防御');
INSERT INTO sellitem VALUES (3, 1, 1003, '31', '基础法术');
INSERT INTO sellitem VALUES (4, 1, 1004, '41', '基础移动');
INSERT INTO sellitem VALUES (5, 1, 1005, '51', '消耗品');
INSERT INTO sellitem VALUES (6, 2, 1006, '12', '进阶攻击');
INSERT INTO sellitem VALUES (7, 2, 1007, '42', '进阶移动');
INSERT INTO sellitem VALUES (8, 3, 1008, '13', '高级攻击');
