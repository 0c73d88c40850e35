// 家园页面脚本（style1、style2 共用）
// 页面通过请求带标记的资源地址通知应用，由 MyHomeActivity.onLoadResource 拦截。
var musicPlaying = false;
var pausedForPart = false;

function notifyApp(path, exact) {
	var img = new Image();
	img.src = exact ? path : path + '?t=' + new Date().getTime();
}

// 打开视频、家人、笔记、照片；应用开启缓存（use*Cache）时使用 .js.cache 地址
function openPart(name, flag) {
	if (musicPlaying && (name == 'video' || name == 'photo')) {
		musicPause();
		pausedForPart = true;
	}
	notifyApp('home/' + name + '.js' + (window[flag] ? '.cache' : ''));
}

function leaveMessage() { notifyApp('home/leavemessage.js'); }
function switchScene() {
	document.body.className = document.body.className == 'night' ? '' : 'night';
	notifyApp('switchscene.js.cache');
}
function goBack() { notifyApp('wap/user/home', true); }

function musicPlay() { musicPlaying = true; notifyApp('home/musicPlay'); showMusicState(); }
function musicPause() { musicPlaying = false; notifyApp('home/musicPause'); showMusicState(); }
function musicPre() { notifyApp('home/musicPre'); }
function musicNext() { notifyApp('home/musicNext'); }
function showMusicState() {
	document.getElementById('music_state').innerHTML = musicPlaying ? '播放中' : '已暂停';
}

// 从视频、照片返回后继续播放音乐
function continueMusic() {
	if (pausedForPart) {
		pausedForPart = false;
		musicPlay();
	}
}
window.videoToContinueMusic = continueMusic;
window.photoToContinueMusic = continueMusic;

// 校验页面状态：锁定的账号只显示提示
function getValidationJS() {
	if (!document.getElementById('locked')) {
		return false;
	}
	var locked = window.userHadLocked === true;
	document.getElementById('locked').style.display = locked ? 'block' : 'none';
	document.getElementById('content').style.display = locked ? 'none' : 'block';
	return !locked;
}

function fill(id, items, textOf) {
	var ul = document.getElementById(id);
	ul.innerHTML = '';
	for (var i = 0; i < items.length; i++) {
		var li = document.createElement('li');
		li.appendChild(document.createTextNode(textOf(items[i])));
		ul.appendChild(li);
	}
	if (items.length == 0) {
		ul.innerHTML = '<li class="empty">暂无</li>';
	}
}

function fileName(path) {
	return path ? path.substring(path.lastIndexOf('/') + 1) : '';
}

// 应用交给页面的本地数据
window.loadmusic = function(musics) {
	fill('musics', musics, function(m) { return m.musicName || fileName(m.fullURL); });
};
window.loadphoto = function(photos) {
	fill('photos', photos, function(p) { return p.content || fileName(p.attachURL); });
};
window.loadfamily = function(families) {
	fill('families', families, function(f) { return f.name + (f.subTitle ? '（' + f.subTitle + '）' : ''); });
};
window.appendfamily = function(appendfamilies) {
	var all = [];
	for (var code in appendfamilies) {
		all = all.concat(appendfamilies[code]);
	}
	window.loadfamily(all);
};
window.loadblog = function(blogs) {
	fill('blogs', blogs, function(g) { return g.title + '（' + g.blogcount + '）'; });
};

window.onload = function() {
	getValidationJS();
	notifyApp('loaded.js.cache');
};

// 页面正文：style1、style2 的四个页面只差标题和颜色，由此写出
function homePage(title, background, accent) {
	document.write([
		'<style>',
		'body { margin: 0; padding: 12px; font-family: sans-serif; background: ' + background + '; color: #333; }',
		'body.night { background: #2b2b3a; color: #eee; }',
		'h1 { font-size: 22px; color: ' + accent + '; }',
		'button { margin: 4px; padding: 8px 14px; font-size: 16px; border: 0; border-radius: 4px; background: ' + accent + '; color: #fff; }',
		'h2 { font-size: 16px; margin: 14px 0 4px; }',
		'ul { margin: 0; padding-left: 20px; }',
		'li.empty { color: #999; list-style: none; }',
		'#locked { display: none; color: #c00; font-size: 18px; }',
		'</style>',
		'<h1>' + title + '</h1>',
		'<p id="locked">账号已锁定</p>',
		'<div id="content">',
		'	<div>',
		'		<button onclick="openPart(\'video\', \'useVideoCache\')">视频</button>',
		'		<button onclick="openPart(\'photo\', \'usePhotoCache\')">照片</button>',
		'		<button onclick="openPart(\'book\', \'useBookCache\')">笔记</button>',
		'		<button onclick="openPart(\'family\', \'useFamilyCache\')">家人</button>',
		'		<button onclick="leaveMessage()">留言</button>',
		'	</div>',
		'	<h2>音乐 <span id="music_state">已暂停</span></h2>',
		'	<div>',
		'		<button onclick="musicPre()">上一首</button>',
		'		<button onclick="musicPlay()">播放</button>',
		'		<button onclick="musicPause()">暂停</button>',
		'		<button onclick="musicNext()">下一首</button>',
		'	</div>',
		'	<ul id="musics"></ul>',
		'	<h2>照片</h2><ul id="photos"></ul>',
		'	<h2>家人</h2><ul id="families"></ul>',
		'	<h2>笔记</h2><ul id="blogs"></ul>',
		'</div>',
		'<div>',
		'	<button onclick="switchScene()">切换场景</button>',
		'	<button onclick="goBack()">返回</button>',
		'</div>'
	].join('\n'));
}
