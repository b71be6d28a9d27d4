{"client":{"count":"1","package":"com.example.speedbooster","image":"http://ads-feed.example/ad.png"}}
